package com.melleria.numr.scanreceipt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import java.util.ArrayList;
import org.json.JSONObject;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Fragment that shows receipt details and hosts the category chooser dialog.
 */
public class ReceiptDetail extends Fragment implements EasyPermissions.PermissionCallbacks {


    View layout;
    AlertDialog.Builder builder;
    ListView list = null;
    String[][] items = null;
    MyAdaptor adaptor = null;
    ArrayList<CategoryOption> al = null;
    /**
     * One row of the chooser. Parent rows are top-level categories or the two "Add" actions, and
     * child rows are subcategories of the expanded parent.
     */
    class CategoryOption {
        String category;
        int parentimage = R.drawable.arrow_right_black;
        int childimage = android.R.drawable.radiobutton_off_background;
        boolean isParent = false;
        boolean isExpanded = false;
    }
    AlertDialog mCategoryPopUpDialog = null;

    public InboxItem mCurrentInboxItem = null;
    View.OnClickListener ocl = null;

    ViewGroup container = null;

    boolean autoUpdateCategory = true;

    /**
     * Prepares the adapter and builds the click listener ocl. The dialog is built and shown only
     * when a view with ocl attached is clicked. _context is captured and used in every callback.
     */
    public void setCategoryChoseAlert(Context _context) {
        adaptor = new MyAdaptor(_context);

        al = new ArrayList<CategoryOption>();

        ocl = new View.OnClickListener() {
            @Override
            public void onClick(final View _view1) {

                LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                layout = inflater.inflate(R.layout.category, null);

                // Shows the cached quick-access list at once. The server call below may replace it
                // later.
                String callindex57 = Global.readFile("cache", "callindex57");
                showQuickAccessCategories(callindex57, "");

                AsyncTask<Void, Void, String> at = new AsyncTask<Void, Void, String>() {
                    String categorycallresult = null;

                    @Override
                    protected String doInBackground(Void... params) {

                        String params1 = "userPID=" + MainActivity.sUserPID;

                        categorycallresult = Global.makeServerCallJsonResponse(57, params1);

                        return categorycallresult;
                    }

                    @Override
                    protected void onPostExecute(String result) {
                        // The result is applied only while the fragment is still attached, because
                        // getResources and the views need an activity. An empty "[]" reply keeps
                        // the cached list on screen.
                        if (categorycallresult != null) {
                            if (isAdded()) {
                                if (!categorycallresult.equals("[]")) {
                                    showQuickAccessCategories(categorycallresult, "");
                                }
                            }
                        }

                        super.onPostExecute(categorycallresult);
                    }
                };

                at.execute();


                // Falls back to readsdcardcategoryjson when the global category array is null or
                // empty. Failures are only logged.
                if (Global.mCategoryItem != null) {
                    al = new ArrayList<CategoryOption>();

                    if (Global.mCategoryItem.length <= 0) {
                        try {
                            readsdcardcategoryjson();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (Global.mCategoryItem == null) {
                    al = new ArrayList<CategoryOption>();

                    try {
                        readsdcardcategoryjson();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Runs only when items was already set by an earlier restoredefaultcat call. On
                // the first open this block is skipped.
                if (items != null) {
                    items = Global.mCategoryItem;

                    CategoryOption ct = new CategoryOption();
                    ct.category = "Add Category";
                    ct.isParent = true;
                    al.add(ct);
                    for (int i = 0; i < items.length; i++) {
                        ct = new CategoryOption();
                        ct.category = items[i][0];
                        ct.isParent = true;
                        al.add(ct);
                    }
                    adaptor.notifyDataSetChanged();
                }

                // An empty list shows the progress bar and tries the local read again.
                if (al.size() == 0) {

                    ((ProgressBar) layout.findViewById(R.id.loadcategorylist)).setVisibility(View.VISIBLE);
                    try {
                        readsdcardcategoryjson();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {

                    ((ProgressBar) layout.findViewById(R.id.loadcategorylist)).setVisibility(View.GONE);
                    adaptor.notifyDataSetChanged();
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(_context);
                builder.setView(layout);
                builder.setTitle(getResources().getString(R.string.alert_title_ChooseCategory))
                        .setPositiveButton(getResources().getString(R.string.btn_Set), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                // set selected category
                                autoUpdateCategory = false;
                                // Automatic category updates stop once Set is pressed, even if the
                                // text is then rejected.
                                String categorytext = ((EditText) layout.findViewById(R.id.editText1)).getText().toString().trim();
                                if (categorytext.equals("") == false) {

                                    String subcategory = null;

                                    // Only the first "::" splits the text, and both sides are
                                    // trimmed. "Food :: Lunch" gives the parent "Food" and the sub
                                    // "Lunch".
                                    if (categorytext.contains("::")) {
                                        String stringparentcategory = categorytext.substring(0, categorytext.indexOf("::")).trim();
                                        subcategory = categorytext.substring(categorytext.indexOf("::") + 2).trim();
                                        categorytext = stringparentcategory;
                                    }

                                    if (items != null) {
                                        boolean parentcategoryexist = false;
                                        boolean subcategoryexists = false;
                                        for (int i = 0; i < items.length; i++) {
                                            if (categorytext.equals(items[i][0].split("=")[0].trim())) {
                                                if (parentcategoryexist == false) {
                                                    parentcategoryexist = true;
                                                }
                                            }

                                            if (subcategory != null) {
                                                if (subcategoryexists == false) {
                                                    // Starts at 1 because index 0 of each row is the
                                                    // parent entry itself.
                                                    for (int j = 1; j < items[i].length; j++) {
                                                        if (subcategory.equals(items[i][j].split("=")[0].trim()))
                                                            subcategoryexists = true;
                                                    }
                                                }
                                            }
                                        }

                                        // Text is accepted only if the parent name exists and,
                                        // when a sub part is typed, the sub name also exists.
                                        // Anything else shows the not-allowed message and leaves
                                        // the fields unchanged.
                                        if ((subcategory != null && (parentcategoryexist == false || subcategoryexists == false))
                                                || subcategory == null && parentcategoryexist == false) {
                                            Toast.makeText(_context, getResources().getString(R.string.errormsg_addingcategory_notallowed), Toast.LENGTH_SHORT).show();
                                        } else {

                                            // Uses the untrimmed field text, so the stored name
                                            // keeps the full "Parent::Sub" form and not the split
                                            // parts.
                                            String categoryName = ((EditText) layout.findViewById(R.id.editText1)).getText().toString();
                                            String categoryId = ((EditText) layout.findViewById(R.id.editText2)).getText().toString();
                                            String categoryURL = ((EditText) layout.findViewById(R.id.editText3)).getText().toString();

                                            if (_view1.findViewById(R.id.category) != null) {
                                                // The tips view is toggled only when no inbox item
                                                // is loaded.
                                                if (mCurrentInboxItem == null)
                                                    enableTips(categoryName, container);
                                                ((TextView) _view1.findViewById(R.id.category)).setText(categoryName);
                                                ((TextView) _view1.findViewById(R.id.categoryid)).setText(categoryId);
                                                ((TextView) _view1.findViewById(R.id.categoryURL)).setText(categoryURL);

                                                LinearLayout tar = (LinearLayout) container.findViewById(R.id.tablerlayout);
                                                if (tar != null) {
                                                    // Covers children 1 through count-2, leaving out the
                                                    // first and the last child. With 5 children, rows 1
                                                    // to 3 are updated.
                                                    for (int i = 1; i <= (tar.getChildCount() - 2); i++) {
                                                        if (((TextView) tar.getChildAt(i).findViewById(R.id.categoryedittextintable)) != null) {
                                                            ((TextView) tar.getChildAt(i).findViewById(R.id.categoryedittextintable)).setText(categoryName);
                                                            ((TextView) tar.getChildAt(i).findViewById(R.id.categoryedittextintableID)).setText(categoryId);
                                                            ((TextView) tar.getChildAt(i).findViewById(R.id.categoryedittextintableURL)).setText(categoryURL);
                                                        }
                                                    }
                                                }
                                            }
                                            if (_view1.findViewById(R.id.categoryedittextintable) != null) {
                                                ((TextView) _view1.findViewById(R.id.categoryedittextintable)).setText(categoryName);
                                                ((TextView) _view1.findViewById(R.id.categoryedittextintableID)).setText(categoryId);
                                                ((TextView) _view1.findViewById(R.id.categoryedittextintableURL)).setText(categoryURL);
                                            }
                                        }
                                    }
                                }

                                // After Set, the list returns to collapsed parents only, without
                                // the "Add Category" row.
                                if (items != null) {
                                    al = new ArrayList<CategoryOption>();
                                    for (int i = 0; i < items.length; i++) {
                                        CategoryOption ct = new CategoryOption();
                                        ct.category = items[i][0];
                                        ct.isParent = true;
                                        al.add(ct);
                                    }
                                    adaptor.notifyDataSetChanged();
                                }
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Hides the keyboard that the search field may have left open.
                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                                        Context.INPUT_METHOD_SERVICE);
                                if (imm != null) {
                                    imm.hideSoftInputFromWindow(((EditText) layout.findViewById(R.id.editText1))
                                            .getWindowToken(), 0);
                                }
                            }
                        });

                list = (ListView) layout.findViewById(R.id.listView1);
                list.setAdapter(adaptor);

                layout.findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (items != null) {
                            EditText editText = ((EditText) layout.findViewById(R.id.editText1));
                            String textSearch = editText.getText()
                                    .toString().toLowerCase().trim();
                            if (textSearch.length() > 0) {
                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                                        Context.INPUT_METHOD_SERVICE);
                                if (imm != null) {
                                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                                }

                                CategorySearch mCategorySearch = new CategorySearch();

                                // Only the first search after login runs on the thread pool.
                                // Clearing the flag sends later searches to the default serial
                                // executor.
                                if (MainActivity.first_login_category_button) {
                                    MainActivity.first_login_category_button = false;
                                    mCategorySearch.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, textSearch);
                                } else {
                                    mCategorySearch.execute(textSearch);
                                }
                            }
                        }
                    }
                });

                ((EditText) layout.findViewById(R.id.editText1))
                        .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(TextView v, int actionId,
                                                          KeyEvent event) {
                                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                                    if (items != null) {
                                        EditText editText = ((EditText) layout.findViewById(R.id.editText1));
                                        String textSearch = editText.getText().
                                                toString().toLowerCase().trim();
                                        if (textSearch.length() > 0) {
                                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                                                    Context.INPUT_METHOD_SERVICE);
                                            if (imm != null) {
                                                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                                            }

                                            CategorySearch mCategorySearch = new CategorySearch();
                                            if (MainActivity.first_login_category_key) {
                                                MainActivity.first_login_category_key = false;
                                                mCategorySearch.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, textSearch);
                                            } else {
                                                mCategorySearch.execute(textSearch);
                                            }
                                        }
                                    }
                                    // The search action is consumed even when the field is empty
                                    // or items is null.
                                    return true;
                                }
                                return false;
                            }
                        });

                ((EditText) layout.findViewById(R.id.editText1)).addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if (s.length() > 0) {
                            // mCategoryPopUpDialog is created before the user can type. setText in
                            // the row click handler also fires this watcher, which enables Set.
                            mCategoryPopUpDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                            Drawable customDrawable = _context.getResources().getDrawable(R.drawable.blue_btn);
                            mCategoryPopUpDialog.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundDrawable(customDrawable);
                            mCategoryPopUpDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(_context.getResources().getColor(R.color.white));
                        } else
                            mCategoryPopUpDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                    }


                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });

                list.setBackgroundColor(getResources().getColor(R.color.white));
                layout.setBackgroundColor(getResources().getColor(R.color.white));

                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent,
                                            View view, int position, long id) {
                        CategoryOption parentCategory = null;
                        if (al.get(position).category.equals("Add Category") || al.get(position).category.equals("Add Sub Category")) {
                            String role = getActivity().getSharedPreferences(
                                    "Settings",
                                    Context.MODE_PRIVATE).getString(
                                    "RoleName", "");
                            // Only the role "EMPLOYEE" is blocked from adding. A missing role is
                            // allowed.
                            if (!role.equals("") && role.equals("EMPLOYEE")) {
                                if (al.get(position).category.equals("Add Category")) {
                                    Toast.makeText(_context, getResources().getString(R.string.errormsg_addingcategory_notallowed_forEmployee), Toast.LENGTH_SHORT).show();
                                } else if (al.get(position).category.equals("Add Sub Category")) {
                                    Toast.makeText(_context, getResources().getString(R.string.errormsg_addingcategory_notallowed_forEmployee), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // The chooser is closed before the internet check, so it is gone
                                // whichever path follows.
                                mCategoryPopUpDialog.cancel();

                                if (!Global.dc.isConnectingToInternet()) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    builder.setMessage(getResources().getString(R.string.errormsg_Createcategory_nointernet));
                                    builder.setNegativeButton("OK", null);
                                    AlertDialog alert = builder.create();
                                    alert.show();
                                } else {
                                    if (al.get(position).category.equals("Add Category")) {
                                        addmaincategory(_view1);
                                    } else {
                                        addsubcategory(_view1);
                                    }
                                }
                            }
                        } else {

                            String catname = "";
                            String catid = "";
                            String caturl = "";
                            int index = -1;
                            if (al.get(position).isParent == false) {
                                // Walks back from a child row to the nearest parent row above it.
                                // This works because restoredefaultcat always puts children
                                // directly under their parent.
                                for (int i = position; i >= 0; i--) {
                                    if (al.get(i).isParent == true) {
                                        parentCategory = al.get(i);
                                        break;
                                    }
                                }

                                if (parentCategory != null) {
                                    // Builds the same "Parent::Child" form that the Set button
                                    // splits again, so choosing a row and pressing Set give the
                                    // same parent and sub names.
                                    catname = parentCategory.category.split("=")[0] + "::"
                                            + al.get(position).category.split("=")[0];
                                    // Entries have the form "name=url~id". Splitting on "=" and
                                    // then "~" turns "Travel=u~12" into the url "u" and the id
                                    // "12". An entry without "=" or "~" throws an index exception
                                    // here.
                                    catid = al.get(position).category.split("=")[1].split("~")[1];
                                    caturl = al.get(position).category.split("=")[1].split("~")[0];
                                }

                            } else {
                                // parent category chosen: expand it unless it is already expanded
                                catname = al.get(position).category.split("=")[0];
                                catid = al.get(position).category.split("=")[1].split("~")[1];
                                caturl = al.get(position).category.split("=")[1].split("~")[0];

                                ArrayList<String> categoryname = new ArrayList<String>();
                                for (int i = 0; i < items.length; i++) {
                                    categoryname.add(items[i][0]);
                                }
                                // Finds the parent's position in items by comparing the full entry
                                // string. The result is -1 when no entry matches.
                                index = categoryname.indexOf(al.get(position).category);
                                // Tapping a parent that is already expanded passes -1, so the
                                // rebuild collapses every parent.
                                if (al.get(position).isExpanded == true) {

                                    index = -1;
                                }
                            }
                            ((EditText) layout.findViewById(R.id.editText1)).setText(catname);
                            ((EditText) layout.findViewById(R.id.editText2)).setText(catid);
                            ((EditText) layout.findViewById(R.id.editText3)).setText(caturl);
                            restoredefaultcat(index);

                            if (index != -1)
                                list.setSelection(index);
                        }

                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(((EditText) layout.findViewById(R.id.editText1))
                                    .getWindowToken(), 0);
                        }
                    }
                });

                mCategoryPopUpDialog = builder.create();
                mCategoryPopUpDialog.show();
                // getButton returns null until the dialog is shown, so show must come first. Set
                // starts disabled until text is typed.
                mCategoryPopUpDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
            }
        };
    }

    /**
     * Rebuilds the list rows from scratch. Row 0 is always "Add Category", so parent i sits at row
     * i+1. When ind is not -1, the children of items[ind] go right after their parent at row
     * ind+j+1, and then "Add Sub Category" follows. For example, ind=2 with items[2] holding a
     * parent and two children puts the parent at row 3, the children at rows 4 and 5, and "Add Sub
     * Category" at row 6.
     */
    void restoredefaultcat(int ind) {
        al = new ArrayList<CategoryOption>();

        CategoryOption ct = new CategoryOption();
        ct.category = "Add Category";
        ct.isParent = true;
        al.add(ct);

        if (items == null) {
            // With no global array, items is filled from the cached response of call 26, and only
            // when its status is "1". Any parse error leaves items null, so the list holds only
            // "Add Category".
            if (Global.mCategoryItem == null) {

                try {

                    String callindex26 = Global.readFile("cache", "callindex26");
                    JSONObject obj = new JSONObject(callindex26);
                    JSONObject obj2 = obj.getJSONObject("response");
                    String status = obj2.getString("status").trim();
                    if (status.equals("1")) {
                        Global.globalObj.getCategory2DArray(callindex26);
                        items = Global.mCategoryItem;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else
                items = Global.mCategoryItem;
        }
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                ct = new CategoryOption();
                ct.category = items[i][0];
                ct.isParent = true;
                if (i == ind) {
                    ct.isExpanded = true;
                    ct.parentimage = R.drawable.arrow_down_black;
                }
                al.add(ct);
            }
            if (ind != -1) {
                for (int i = 1; i < items[ind].length; i++) {
                    ct = new CategoryOption();
                    ct.category = items[ind][i];
                    if (ct != null)
                        ct.isParent = false;
                    // Every insert lands after rows already in place, so the children stay in
                    // their order in items[ind].
                    al.add(ind + i + 1, ct);
                }
                ct = new CategoryOption();
                ct.category = "Add Sub Category";
                ct.isParent = true;
                al.add(ind + items[ind].length + 1, ct);
            }
        }
        // al was just recreated, so the quick-access categories must be added again before the
        // adapter is notified.
        String callindex57 = Global.readFile("cache", "callindex57");
        showQuickAccessCategories(callindex57, "");
        adaptor.notifyDataSetChanged();
    }

    /**
     * Shows the tips view only when the name contains "Restaurants", matched case-sensitively. If
     * the layout has no tips view, the exception is only logged.
     */
    void enableTips(String categoryName, View layout) {
        try {
            if (categoryName.contains("Restaurants"))
                ((LinearLayout) layout.findViewById(R.id.tipsview)).setVisibility(View.VISIBLE);
            else
                ((LinearLayout) layout.findViewById(R.id.tipsview)).setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
