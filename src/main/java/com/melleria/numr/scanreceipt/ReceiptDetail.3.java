package com.melleria.numr.scanreceipt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import org.json.JSONArray;
import pub.devrel.easypermissions.EasyPermissions;

public class ReceiptDetail extends Fragment implements EasyPermissions.PermissionCallbacks {
    /**
     * Must be set before setStatusChangeAlert, or the status controls stay disabled.
     */
    public InboxItem mCurrentInboxItem = null;
    MemoryCache memoryCache = new MemoryCache();
    ViewGroup container = null;

    AlertDialog.Builder builder;
    View layout;

    /**
     * Shows the receipt status and sets up who may change it, by the "RoleName" setting.
     * BUSINESSOWNER may pick Pending, Approved or Rejected; EMPLOYEE may pick only Create or
     * Reviewed. Any other role, including none, hides the status row. container must already hold
     * the inflated views.
     */
    public void setStatusChangeAlert(final Context mContext) {
        SharedPreferences sharedPref = mContext.getSharedPreferences("Settings",
                Context.MODE_PRIVATE);
        String value = sharedPref.getString("RoleName", "");
        if (!value.equals("") && value.equals("BUSINESSOWNER")) {
            if (mCurrentInboxItem != null) {
                TextView statusView = (TextView) container
                        .findViewById(R.id.status_value);
                // Statuses starting with "Review" or "Pending" are shown as "Reviewed" and
                // "PendingApproval"; anything else is shown unchanged.
                if (mCurrentInboxItem.receiptStatus.startsWith("Review")) {
                    statusView.setText("Reviewed");
                } else if (mCurrentInboxItem.receiptStatus.startsWith("Pending")) {
                    statusView.setText("PendingApproval");
                } else {
                    statusView.setText(mCurrentInboxItem.receiptStatus);
                }
                final ImageView statusimage = (ImageView) container
                        .findViewById(R.id.img_status);
                String str = mCurrentInboxItem.receiptStatus;
                // The icon is picked by prefix. A status matching no prefix leaves the current
                // icon in place.
                if (str.startsWith("App")) {
                    statusimage.setImageResource(R.drawable.ic_approve);
                } else if (str.startsWith("Rej")) {
                    statusimage.setImageResource(R.drawable.ic_reject);
                } else if (str.startsWith("Pend")) {
                    statusimage.setImageResource(R.drawable.ic_pending);
                } else if (str.startsWith("Cre")) {
                    statusimage.setImageResource(R.drawable.ic_create);
                } else if (str.startsWith("Revi")) {
                    statusimage.setImageResource(R.drawable.ic_review);
                }

                container.findViewById(R.id.status_lay).setOnClickListener(
                        new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // A disabled status field marks a bank-imported expense. Only a
                                // toast is shown and no picker opens.
                                if (!((TextView) container
                                        .findViewById(R.id.status_value))
                                        .isEnabled()) {
                                    Toast.makeText(
                                            mContext,
                                            "This field is disabled as expense imported from bank and can't be changed.",
                                            Toast.LENGTH_LONG).show();
                                    return;
                                }
                                final String[] items = new String[]{"PendingApproval",
                                        "Approved", "Rejected"};

                                AlertDialog.Builder builder = new AlertDialog.Builder(
                                        mContext);
                                builder.setTitle(getResources().getString(
                                        R.string.alert_title_receiptstatus));
                                int checkedItem = 0;
                                CharSequence slectedStatus = ((TextView) container
                                        .findViewById(R.id.status_value))
                                        .getText();
                                String status = slectedStatus + "";
                                // The preselected choice comes from the first letter of the shown
                                // text: 'P' gives 0, 'A' gives 1, 'R' gives 2, anything else 0.
                                // "Reviewed" also starts with 'R', so it preselects "Rejected".
                                if (status.charAt(0) == 'P') {
                                    checkedItem = 0;
                                } else if (status.charAt(0) == 'A') {
                                    checkedItem = 1;
                                } else if (status.charAt(0) == 'R') {
                                    checkedItem = 2;
                                }

                                // A choice changes only the shown text and icon here;
                                // receiptStatus on the item is not updated in this listener.
                                builder.setSingleChoiceItems(items, checkedItem,
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface di,
                                                                int i) {
                                                if (i == 0) {
                                                    ((TextView) container
                                                            .findViewById(R.id.status_value))
                                                            .setText("PendingApproval");
                                                    statusimage
                                                            .setImageResource(R.drawable.ic_pending);
                                                } else if (i == 1) {
                                                    ((TextView) container
                                                            .findViewById(R.id.status_value))
                                                            .setText("Approved");
                                                    statusimage
                                                            .setImageResource(R.drawable.ic_approve);
                                                } else if (i == 2) {
                                                    ((TextView) container
                                                            .findViewById(R.id.status_value))
                                                            .setText("Rejected");
                                                    statusimage
                                                            .setImageResource(R.drawable.ic_reject);
                                                }
                                                di.dismiss();
                                            }
                                        });
                                AlertDialog dialog = builder.create();

                                dialog.show();
                            }
                        });
            }

        } else if (!value.equals("")
                && value.equals("EMPLOYEE")) {
            if (mCurrentInboxItem != null) {
                TextView statusView = (TextView) container
                        .findViewById(R.id.status_value);
                if (mCurrentInboxItem.receiptStatus.startsWith("Review")) {
                    statusView.setText("Reviewed");
                } else if (mCurrentInboxItem.receiptStatus.startsWith("Pending")) {
                    statusView.setText("PendingApproval");
                } else {
                    statusView.setText(mCurrentInboxItem.receiptStatus);
                }
                final ImageView statusimage = (ImageView) container
                        .findViewById(R.id.img_status);
                String str = mCurrentInboxItem.receiptStatus;
                if (str.startsWith("App")) {
                    statusimage.setImageResource(R.drawable.ic_approve);
                } else if (str.startsWith("Rej")) {
                    statusimage.setImageResource(R.drawable.ic_reject);
                } else if (str.startsWith("Pend")) {
                    statusimage.setImageResource(R.drawable.ic_pending);
                } else if (str.startsWith("Cre")) {
                    statusimage.setImageResource(R.drawable.ic_create);
                } else if (str.startsWith("Revi")) {
                    statusimage.setImageResource(R.drawable.ic_review);
                }

                // An employee can change the status only while it is "Create" or starts with
                // "Review". Otherwise the click handler and the tappable background are removed
                // below.
                if (mCurrentInboxItem.receiptStatus.equals("Create")
                        || mCurrentInboxItem.receiptStatus.startsWith("Review")) {

                    container.findViewById(R.id.status_lay).setOnClickListener(
                            new OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                    final String[] items = new String[]{"Create",
                                            "Reviewed"};

                                    AlertDialog.Builder builder = new AlertDialog.Builder(
                                            mContext);
                                    builder.setTitle(getResources().getString(
                                            R.string.alert_title_receiptstatus));
                                    int checkedItem = 0;
                                    CharSequence slectedStatus = ((TextView) container
                                            .findViewById(R.id.status_value))
                                            .getText();
                                    String status = slectedStatus + "";

                                    // 'C' preselects "Create" and 'R' preselects "Reviewed". Any
                                    // other first letter keeps index 0.
                                    if (status.charAt(0) == 'C') {
                                        checkedItem = 0;
                                    }
                                    else if (status.charAt(0) == 'R') {
                                        checkedItem = 1;
                                    }

                                    builder.setSingleChoiceItems(items, checkedItem,
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface di,
                                                                    int i) {
                                                    // The save button label follows the choice: "Create"
                                                    // restores the normal save label, and "Reviewed"
                                                    // turns it into "Send For Approval".
                                                    if (i == 0) {
                                                        ((TextView) container
                                                                .findViewById(R.id.status_value))
                                                                .setText("Create");
                                                        statusimage
                                                                .setImageResource(R.drawable.ic_create);
                                                        ((Button) container
                                                                .findViewById(R.id.save))
                                                                .setText(getResources()
                                                                        .getString(R.string.btn_Save));

                                                    }
                                                    else if (i == 1) {
                                                        ((TextView) container
                                                                .findViewById(R.id.status_value))
                                                                .setText("Reviewed");
                                                        statusimage
                                                                .setImageResource(R.drawable.ic_review);
                                                        ((Button) container
                                                                .findViewById(R.id.save))
                                                                .setText("Send For Approval");
                                                    }
                                                    di.dismiss();
                                                }
                                            });
                                    AlertDialog dialog = builder.create();

                                    dialog.show();

                                }
                            });
                    // The spinner background marks the row as tappable; removing it below signals
                    // that the status is locked.
                    container.findViewById(R.id.status_lay).setBackgroundResource(R.drawable.spinner_background_holo_light);
                } else {
                    container.findViewById(R.id.status_lay).setOnClickListener(null);
                    container.findViewById(R.id.status_lay).setBackgroundResource(0);
                }

            } else {
                // Without a current item the row is made inert, so a handler from an earlier item
                // cannot stay attached.
                container.findViewById(R.id.status_lay).setOnClickListener(null);
                container.findViewById(R.id.status_lay).setBackgroundResource(0);
            }

        } else {
            // Unknown or empty roles see neither the status row nor its divider line.
            container.findViewById(R.id.status_act_lay).setVisibility(View.GONE);
            container.findViewById(R.id.view_line_business).setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the two quick-access category rows from a JSON array of objects with "value",
     * "iconURL" and "id". layout must be inflated before this is called.
     */
    public void showQuickAccessCategories(String getxtCat, final String search_content) {
        final LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
        // Null or empty input is treated as an empty array, so both rows are just cleared.
        if (getxtCat == null || getxtCat.equals(""))
            getxtCat = "[]";
        try {
            JSONArray jsonArr = new JSONArray(getxtCat);
            LinearLayout row1_lay = (LinearLayout) layout
                    .findViewById(R.id.qaccessrow1);
            LinearLayout row2_lay = (LinearLayout) layout
                    .findViewById(R.id.qaccessrow2);
            // Both rows are emptied first so that repeated calls, such as one per search change,
            // do not stack duplicates.
            row1_lay.removeAllViews();
            row2_lay.removeAllViews();
            for (int i = 0; i < jsonArr.length(); i++) {


                String catstr = jsonArr.getJSONObject(i).getString("value");
                // Names are lowercased but the search text is not, so callers must pass it in
                // lowercase for matches to work. An empty search shows every category.
                if (search_content.equals("")
                        || catstr.toLowerCase().contains(search_content)) {

                    Bitmap bmCategory = null;
                    View view = inflater.inflate(R.layout.alert_quick_catagories, null);

                    TextView catagory = (TextView) view.findViewById(R.id.grid_catagory);
                    view.findViewById(R.id.pr_img_cat)
                            .setVisibility(View.GONE);

                    final String categorystr = jsonArr.getJSONObject(i).getString("value");
                    final String categoryURL = jsonArr.getJSONObject(i).getString("iconURL");
                    final String categoryID = jsonArr.getJSONObject(i).getString("id");
                    catagory.setText(categorystr);

                    final ImageView catimg = (ImageView) view.findViewById(R.id.grid_image);

                    // The literal "null" is checked because org.json getString returns that text
                    // for a JSON null. Without an icon URL, a drawn icon from the first letter of
                    // the name is used.
                    if (categoryURL.equals("null") || categoryURL == null || categoryURL.equals(""))
                        bmCategory = Global.drawMultipleCategory(categorystr.substring(0, 1));
                    else {
                        // A null entry is only a placeholder. It is dropped here so the lookup
                        // below retries the disk check or download on this pass.
                        if (Global.mBitmapHolder.containsKey(categoryURL) && Global.mBitmapHolder.get(categoryURL) == null) {
                            Global.mBitmapHolder.remove(categoryURL);
                        }
                        if (!Global.mBitmapHolder.containsKey(categoryURL)) {
                            String image_path = Global.chkFileAvailability(categoryURL, "Logos");
                            // The null placeholder is stored before loading starts. The background
                            // load below never replaces it, so a later call removes it again at
                            // the check above.
                            Global.mBitmapHolder.put(categoryURL, null);
                            if (image_path != null) {
                                bmCategory = BitmapFactory.decodeFile(image_path);
                            } else
                                // Not cached on disk: load the icon in the background
                                new AsyncTask<Void, Void, Void>() {
                                    Bitmap bm = null;

                                    @Override
                                    protected Void doInBackground(Void... params) {
                                        try {
                                            bm = Global.getBitMapFromUrl(categoryURL);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        return null;
                                    }

                                    @Override
                                    protected void onPostExecute(Void aVoid) {
                                        // A failed download falls back to the no-logo drawable.
                                        // The activity check skips this when the fragment is
                                        // detached, and then bm stays null and nothing is set.
                                        if (bm == null && getActivity() != null)
                                            bm = BitmapFactory.decodeResource(
                                                    getActivity().getResources(),
                                                    R.drawable.no_logo_blue);
                                        if (bm != null)
                                            catimg.setImageBitmap(bm);
                                        super.onPostExecute(aVoid);
                                    }
                                }.execute();
                        } else if (Global.mBitmapHolder.get(categoryURL) != null) {
                            if (memoryCache.get(categoryURL) != null) {
                                bmCategory = memoryCache.get(categoryURL);
                            } else if (memoryCache.get(categoryURL) == null) {
                                if(!categoryURL.equals("No Logo"))
                                bmCategory = BitmapFactory.decodeFile(Global.mBitmapHolder.get(categoryURL));
                            }
                        }
                    }
                    if (bmCategory != null)
                        catimg.setImageBitmap(bmCategory);
                    // Tapping copies the name, id and icon URL into the three fields, then hides
                    // the keyboard.
                    view.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ((EditText) layout.findViewById(R.id.editText1))
                                    .setText(categorystr);
                            ((EditText) layout.findViewById(R.id.editText2))
                                    .setText(categoryID);
                            ((EditText) layout.findViewById(R.id.editText3))
                                    .setText(categoryURL);
                            restoredefaultcat(-1);
                            InputMethodManager inputManager = (InputMethodManager) getActivity()
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (inputManager != null)
                                inputManager
                                        .hideSoftInputFromWindow(
                                                ((EditText) layout.findViewById(R.id.editText1))
                                                        .getWindowToken(), 0);
                        }
                    });
                    //Seting the onClick effect to the views
                    int[] attrs = new int[]{R.attr.selectableItemBackground};
                    TypedArray typedArray = getContext().obtainStyledAttributes(attrs);
                    // Resolves the theme's selectable background for touch feedback. If the
                    // attribute is missing this is 0 and no background is set.
                    int backgroundResource = typedArray.getResourceId(0, 0);
                    view.setBackgroundResource(backgroundResource);

                    // Row placement uses the index in the whole array, not the count of matches.
                    // With a filter, an item at index 6 that matches alone still goes to row 2 and
                    // leaves row 1 empty.
                    if (i < 5)
                        row1_lay.addView(view);
                    else
                        row2_lay.addView(view);
                }
            }

        } catch (Exception e) {
            // Any missing key or malformed JSON stops the loop here. Views already added stay in
            // the rows.
            e.printStackTrace();
        }
    }
}
