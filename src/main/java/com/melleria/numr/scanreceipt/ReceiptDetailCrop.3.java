package com.melleria.numr.scanreceipt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import java.util.ArrayList;
import org.json.JSONObject;

/**
 * Builds the category chooser for a receipt. setCategoryChoseAlert only prepares the click
 * listener in ocl, and a fresh dialog and layout are inflated on every click of the view it is
 * attached to.
 */
public class ReceiptDetailCrop {

    ListView list = null;
    String[][] items = null;
    MyAdaptor adaptor = null;
    ArrayList<CategoryOption> al = null;
    AlertDialog mCategoryPopUpDialog = null;
    View.OnClickListener ocl = null;
    AlertDialog.Builder builder;
    View layout;

    View container = null;
    Context mcontext = null;
    boolean autoUpdateCategory = true;

    public void setCategoryChoseAlert(Context mContext) {

        adaptor = new MyAdaptor(mContext);
        al = new ArrayList<ReceiptDetailCrop.CategoryOption>();

        ocl = new View.OnClickListener() {
            @Override
            public void onClick(final View arg0) {

                LayoutInflater _factory = (LayoutInflater)mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
                layout = _factory.inflate(R.layout.category, null);
                // Shows the cached quick access list at once. The server call below replaces it
                // only when it returns non-null, and a null result keeps the cached view.
                showQuickAccessCategories(Global.readFile("cache", "callindex57"), "");
                // Refresh the quick access categories from the server
                new AsyncTask<Void, Void, String>() {
                    @Override
                    protected String doInBackground(Void... arg0) {

                        return Global.globalObj
                                .makeServerCallJsonResponse(57, "userPID="+ MainActivity.sUserPID);
                    }
                    @Override
                    protected void onPostExecute(String result) {

                        if(result!=null) {
                            showQuickAccessCategories(result, "");
                        }
                        super.onPostExecute(result);
                    };

                }.execute(new Void[] {});

                // "Add Category" goes first, so parent i is at index i+1.
                if (Global.mCategoryItem != null) {
                    al = new ArrayList<ReceiptDetailCrop.CategoryOption>();
                    items = Global.mCategoryItem;

                    CategoryOption ec = new CategoryOption();
                    ec.category = "Add Category";
                    ec.isParent = true;
                    al.add(ec);

                    for (int i = 0; i < items.length; i++) {
                        CategoryOption co = new CategoryOption();
                        co.category = items[i][0];
                        co.isParent = true;
                        al.add(co);
                    }
                    adaptor.notifyDataSetChanged();

                }

                // No categories loaded yet: show the progress bar and load them from the stored file
                if(al.size()==0) {
                    // This runs only when al is empty, which happens on a first open with no
                    // categories loaded in Global.mCategoryItem.
                    layout.findViewById(R.id.loadcategorylist).setVisibility(View.VISIBLE);
                    try {
                        readsdcardcategoryjson();
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
                else {
                    // al may still hold the list from an earlier open when Global.mCategoryItem is
                    // null.
                    layout.findViewById(R.id.loadcategorylist).setVisibility(View.GONE);
                    adaptor.notifyDataSetChanged();
                }


                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setView(layout);
                builder.setTitle("Choose Category");
                builder.setNegativeButton(mContext.getResources().getString(R.string.btn_cancel),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Hides the keyboard that editText1 may have opened before the
                                // dialog closes.
                                InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                                if (imm != null) {
                                    imm.hideSoftInputFromWindow(((EditText) layout.findViewById(R.id.editText1)).getWindowToken(), 0);
                                }
                            }
                        });

                // This uses the field mcontext, not the parameter, so mcontext must be set before
                // the first click. The search and offline dialogs depend on it too.
                builder.setPositiveButton(mcontext.getResources().getString(R.string.btn_Set),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // This is cleared as soon as Set is pressed, even if the entry is
                                // then rejected.
                                autoUpdateCategory = false;
                                // Text such as "Food :: Lunch" splits at the first "::" into
                                // parent "Food" and child "Lunch". Both parts are trimmed.
                                String enteredCategory = ((EditText) layout.findViewById(R.id.editText1)).getText().toString().trim();
                                String enteredCategoryParent = null;
                                String enteredCategoryChild = null;
                                if (!enteredCategory.equals("")) {
                                    if (enteredCategory.contains("::")) {
                                        enteredCategoryParent = enteredCategory.substring(0, enteredCategory.indexOf("::")).trim();
                                        enteredCategoryChild = enteredCategory.substring(enteredCategory.indexOf("::")+2).trim();
                                        enteredCategory = enteredCategoryParent;
                                    }
                                    boolean flag = false;
                                    boolean flag2 = false;
                                    if (items != null) {
                                        for (int i = 0; i < items.length; i++) {
                                            // Category entries have the form "name=URL~ID". Only
                                            // the part before "=" is compared with the entered
                                            // text.
                                            if (enteredCategory.equals(items[i][0].split("=")[0].trim())) {
                                                if (!flag)
                                                    flag = true;
                                            }
                                            // The child name is matched against the subcategories
                                            // of every parent, not only the entered one.
                                            if (enteredCategoryChild != null && !flag2) {
                                                for (int j = 1; j < items[i].length; j++) {
                                                    if (enteredCategoryChild.equals(items[i][j].split("=")[0].trim())) {
                                                        flag2 = true;
                                                    }
                                                }
                                            }
                                        }

                                        // Only existing categories can be set. With "::", both the
                                        // parent and the child must be found; without it, the
                                        // parent alone must be found.
                                        if (enteredCategoryChild != null && (flag==false || flag2==false)) {
                                            Toast.makeText(mContext, "Adding New Category Not Allowed", Toast.LENGTH_SHORT).show();
                                        } else if (enteredCategoryChild == null && !flag) {
                                            Toast.makeText(mContext, "Adding New Category Not Allowed", Toast.LENGTH_SHORT).show();
                                        } else {
                                            // str1 is the raw field text, so a "Parent::Child"
                                            // entry is written in full, not reduced to the parent.
                                            String str1 = ((EditText) layout.findViewById(R.id.editText1)).getText().toString();
                                            String str2 = ((EditText) layout.findViewById(R.id.editText2)).getText().toString();
                                            String str3 = ((EditText) layout.findViewById(R.id.editText3)).getText().toString();
                                            // arg0 is the view that opened the dialog. It is
                                            // either a header with a category field or a table row
                                            // with categoryedittextintable, and each case is
                                            // handled by its own check.
                                            if (arg0.findViewById(R.id.category) != null) {
                                                enableTips(str1, container);
                                                ((TextView) arg0.findViewById(R.id.category)).setText(str1);
                                                ((TextView) arg0.findViewById(R.id.categoryid)).setText(str2);
                                                ((TextView) arg0.findViewById(R.id.categoryURL)).setText(str3);
                                                LinearLayout tl = (LinearLayout) container
                                                        .findViewById(R.id.tablerlayout);
                                                if (tl != null) {

                                                    // Skips the first and last child of the table. With
                                                    // 5 children, rows 1 to 3 are updated. This needs
                                                    // container to be set.
                                                    for (int a = 1; a <= tl.getChildCount() - 2; a++) {
                                                        if (((TextView) tl.getChildAt(a).findViewById(R.id.categoryedittextintable)) != null) {
                                                            ((TextView) tl.getChildAt(a).findViewById(R.id.categoryedittextintable)).setText(str1);
                                                            ((TextView) tl.getChildAt(a).findViewById(R.id.categoryedittextintableID)).setText(str2);
                                                            ((TextView) tl.getChildAt(a).findViewById(R.id.categoryedittextintableURL)).setText(str3);
                                                        }
                                                    }
                                                }
                                            }
                                            if (arg0.findViewById(R.id.categoryedittextintable) != null) {
                                                ((TextView) arg0.findViewById(R.id.categoryedittextintable)).setText(str1);
                                                ((TextView) arg0.findViewById(R.id.categoryedittextintableID)).setText(str2);
                                                ((TextView) arg0.findViewById(R.id.categoryedittextintableURL)).setText(str3);
                                            }
                                        }
                                    }
                                }


                                // After Set, the list is rebuilt with parents only and without the
                                // "Add Category" row.
                                al = new ArrayList<ReceiptDetailCrop.CategoryOption>();

                                if (items != null) {
                                    for (int i = 0; i < items.length; i++) {
                                        CategoryOption co = new CategoryOption();
                                        co.category = items[i][0];
                                        co.isParent = true;
                                        al.add(co);
                                    }
                                }
                                adaptor.notifyDataSetChanged();
                            }
                        });

                list = (ListView) layout.findViewById(R.id.listView1);
                list.setAdapter(adaptor);

                layout.findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        // Search does nothing until categories are loaded.
                        if (items == null)	return;
                        EditText et = (EditText) layout.findViewById(R.id.editText1);
                        InputMethodManager imm = (InputMethodManager)mcontext.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(((EditText) layout.findViewById(R.id.editText1)).getWindowToken(), 0);
                        }
                        // The query is lowercased and trimmed before searching, and an empty query
                        // is ignored.
                        String inStr = et.getText().toString().toLowerCase().trim();
                        if (inStr.length() > 0) {
                            CategorySearch locSearchCategories = new CategorySearch();
                            locSearchCategories.execute(inStr);
                        }
                    }
                });

                ((EditText) layout.findViewById(R.id.editText1))
                        .setOnEditorActionListener(new TextView.OnEditorActionListener() {

                            @Override
                            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                                    // The search action is consumed even when there is nothing to
                                    // search.
                                    if (items == null)	return true;
                                    EditText et = (EditText) layout.findViewById(R.id.editText1);
                                    InputMethodManager imm = (InputMethodManager)mcontext.getSystemService(Context.INPUT_METHOD_SERVICE);
                                    if (imm != null) {
                                        imm.hideSoftInputFromWindow(((EditText) layout.findViewById(R.id.editText1)).getWindowToken(), 0);
                                    }
                                    String inStr = et.getText().toString().toLowerCase().trim();
                                    if (inStr.length() > 0) {
                                        CategorySearch locSearchCategories = new CategorySearch();
                                        locSearchCategories.execute(inStr);
                                    }

                                    return true;
                                }
                                return false;
                            }
                        });

                // Enable the Set button only while some category text is entered
                ((EditText) layout.findViewById(R.id.editText1))
                        .addTextChangedListener(new TextWatcher() {

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                if (s.length() > 0) {
                                    // mCategoryPopUpDialog is the dialog created below. Text can
                                    // only change after it is shown, so its buttons exist by then.
                                    mCategoryPopUpDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                                    Drawable dr = mContext.getResources().getDrawable(R.drawable.blue_btn);
                                    mCategoryPopUpDialog.getButton(AlertDialog.BUTTON_POSITIVE).setBackgroundDrawable(dr);
                                    mCategoryPopUpDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(mContext.getResources().getColor(R.color.white));
                                } else
                                    mCategoryPopUpDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                            }

                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count,
                                                          int after) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                            }
                        });

                list.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                layout.setBackgroundColor(mContext.getResources().getColor(R.color.white));

                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The special rows are recognised by their label text, so a real category
                        // with one of these names would be treated as an action.
                        if (al.get(position).category.equals("Add Category") || al.get(position).category.equals("Add Sub Category")) {
                            SharedPreferences pref = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
                            String session_RoleName = pref.getString("RoleName", "");
                            // An empty or missing role is allowed to add categories; only
                            // "EMPLOYEE" is blocked.
                            if (!session_RoleName.equals("") && session_RoleName.equals("EMPLOYEE")) {
                                if (al.get(position).category.equals("Add Category")) {
                                    Toast.makeText(mContext, "Adding New Category Not Allowed for Employee.", Toast.LENGTH_SHORT).show();
                                } else if (al.get(position).category.equals("Add Sub Category")) {
                                    Toast.makeText(mContext, "Adding New subCategory Not Allowed for Employee.", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // The chooser is closed before either the offline notice or the
                                // add flow appears.
                                mCategoryPopUpDialog.cancel();
                                if (!Global.dc.isConnectingToInternet()) {
                                    AlertDialog.Builder builder1 = new AlertDialog.Builder(mcontext);
                                    builder1.setMessage("Please create category/subcategory, after internet connection is established.");
                                    builder1.setNegativeButton("OK", null);
                                    builder1.create().show();
                                } else {
                                    if (al.get(position).category.equals("Add Category"))
                                        addmaincategory(arg0, mContext);
                                    else
                                        addsubcategory(arg0, mContext);
                                }
                            }
                        } else {

                            String categoryName = "";
                            String categoryID = "";
                            String categoryURL = "";

                            CategoryOption defaultCategory = null;
                            int expandedPosition;
                            if (!al.get(position).isParent) {
                                // Find the parent category of the selected sub category
                                for (int j = position; j >= 0; j--) {
                                    if (al.get(j).isParent) {
                                        defaultCategory = al.get(j);

                                        break;
                                    }
                                }

                                if (defaultCategory != null) {
                                    // Builds the same "Parent::Child" form that the Set button
                                    // parses.
                                    categoryName = defaultCategory.category.split("=")[0] + "::" + al.get(position).category.split("=")[0];
                                    categoryID = al.get(position).category.split("=")[1].split("~")[1];
                                    categoryURL = al.get(position).category.split("=")[1].split("~")[0];
                                }
                                // Choosing a subcategory collapses the list.
                                expandedPosition = -1;
                            } else {
                                categoryName = al.get(position).category.split("=")[0];
                                categoryID = al.get(position).category.split("=")[1].split("~")[1];
                                categoryURL = al.get(position).category.split("=")[1].split("~")[0];
                                ArrayList<String> exp_items_list = new ArrayList<String>();
                                for (int i = 0; i < items.length; i++)
                                    exp_items_list.add(items[i][0]);
                                // Parent rows hold the same string as items[i][0], so this gives
                                // the items index that restoredefaultcat expects. With duplicate
                                // names, the first match wins.
                                expandedPosition = exp_items_list.indexOf(al.get(position).category);
                                // Tapping the parent that is already expanded collapses it.
                                if (al.get(position).isExpanded)
                                    expandedPosition = -1;
                            }

                            ((EditText) layout.findViewById(R.id.editText1)).setText(categoryName);
                            ((EditText) layout.findViewById(R.id.editText2)).setText(categoryID);
                            ((EditText) layout.findViewById(R.id.editText3)).setText(categoryURL);

                            restoredefaultcat(expandedPosition);
                            if (expandedPosition != -1)
                                list.setSelection(expandedPosition);

                            InputMethodManager imm = (InputMethodManager)mcontext.getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (imm != null) {
                                imm.hideSoftInputFromWindow(((EditText) layout.findViewById(R.id.editText1)).getWindowToken(), 0);
                            }
                        }
                    }
                });

                mCategoryPopUpDialog = builder.create();
                mCategoryPopUpDialog.show();
                // Dialog buttons exist only after show(). Set stays disabled until text is
                // entered.
                mCategoryPopUpDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
            }
        };

    }

    /**
     * category holds a raw "name=URL~ID" entry or one of the action labels. isExpanded is set only
     * on the parent whose children are showing.
     */
    class CategoryOption {
        String category;
        boolean isParent = false;
        boolean isExpanded = false;
        int parentimage = R.drawable.arrow_right_black;
        int childimage = android.R.drawable.radiobutton_off_background;

    }

    // Rebuilds the category list, expanding the parent at the given index (-1 for none)
    void restoredefaultcat(int defaultexpandedcategory) {

        al = new ArrayList<ReceiptDetailCrop.CategoryOption>();

        CategoryOption ec = new CategoryOption();
        ec.category = "Add Category";
        ec.isParent = true;
        al.add(ec);

        // items is loaded once, lazily. It comes from the cached server response only when its
        // status is "1", and is then read from Global.mCategoryItem.
        if (items == null) {
            if (Global.mCategoryItem == null) {
                try {
                    String s = Global.readFile("cache", "callindex26");

                    if (new JSONObject(s).getJSONObject("response")
                            .getString("status").trim().equals("1")) {
                        Global.globalObj.getCategory2DArray(s);
                        items = Global.mCategoryItem;
                    }
                } catch (Exception e) {
                    // A missing file or bad JSON leaves items null, so the list shows only the
                    // "Add Category" row.
                    ThrowableExtension.printStackTrace(e);
                }

            } else
                items = Global.mCategoryItem;
        }

        if (items != null)
        {
            for (int i = 0; i < items.length; i++) {
                CategoryOption co = new CategoryOption();
                co.category = items[i][0];
                co.isParent = true;
                if (i==defaultexpandedcategory) {
                    co.isExpanded = true;
                    co.parentimage = R.drawable.arrow_down_black;
                }

                al.add(co);
            }
            // defaultexpandedcategory indexes items, not al. It must be -1 for none or below
            // items.length.
            if (defaultexpandedcategory!=-1) {
                for (int j = 1; j < items[defaultexpandedcategory].length; j++) {
                    CategoryOption co1 = new CategoryOption();
                    co1.category = items[defaultexpandedcategory][j];
                    if (co1!=null)
                        co1.isParent = false;
                    // Because of the "Add Category" row at 0, parent i sits at al index i+1, so
                    // child j goes to i+j+1.
                    al.add(defaultexpandedcategory+j+1, co1);
                }
                CategoryOption ec1 = new CategoryOption();
                ec1.category = "Add Sub Category";
                // Marked as a parent so that the backward search from a child row does not pass
                // over it.
                ec1.isParent = true;
                al.add(defaultexpandedcategory+items[defaultexpandedcategory].length+1, ec1);
            }
        }

        // The cached quick access list is shown again on every rebuild.
        String quickAccessCategory = Global.readFile("cache",
                "callindex57");
        showQuickAccessCategories(quickAccessCategory, "");

        adaptor.notifyDataSetChanged();
    }

}
