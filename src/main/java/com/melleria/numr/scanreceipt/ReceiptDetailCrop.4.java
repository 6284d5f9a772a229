package com.melleria.numr.scanreceipt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

public class ReceiptDetailCrop {
    /**
     * One row of the category list. Each row carries its own expanded state and the icons for
     * parent and child rows.
     */
    class CategoryOption  {
        String category;
        boolean isParent=false;
        boolean isExpanded=false;
        int parentimage=R.drawable.arrow_right_black;
        int childimage=android.R.drawable.radiobutton_off_background;
    }

    View layout, addsubcategorylayout;

    String [][]items=null;
    MyAdaptor adaptor=null;
    ArrayList<CategoryOption> al=null;
    /**
     * A field, so its value carries over between dialog submits.
     */
    int appendCount=0;
    Context mcontext=null;

    private void addmaincategory(final View categoryView, final Context context) {
        Context dcontext=context.getApplicationContext();
        LayoutInflater li =
                (LayoutInflater) dcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = li.inflate(R.layout.addmaincategory, null);
        // A non-empty errorMessage means the dialog is reopening after a failed submit. The typed
        // text is restored and the cursor moved to its end.
        if(!errorMessage.equals("")) {
            ((TextView) layout.findViewById(R.id.addmaincategoryerror))
                    .setVisibility(View.VISIBLE);
            ((TextView) layout.findViewById(R.id.addmaincategoryerror))
                    .setText(errorMessage);
            ((EditText) layout.findViewById(R.id.entermaincategory)).setText(entermaincategory);
            try{
                if(!entermaincategory.equals("")){
                    EditText editText= ((EditText) layout.findViewById(R.id.entermaincategory));
                    int len=editText.getText().toString().trim().length();
                    if(len>0){
                        editText.setSelection(editText.getText().length());
                    }
                }
            }
            catch(Exception e){

            }
            ((EditText) layout.findViewById(R.id.entermaincategory))
                    .setBackgroundResource(R.drawable.textfield_activated_holo_light_red);
            // Cleared so the next submit starts with an empty message instead of repeating old
            // errors.
            errorMessage="";
        }
        else{
            ((TextView) layout.findViewById(R.id.addmaincategoryerror))
                    .setVisibility(View.GONE);
            ((EditText) layout.findViewById(R.id.entermaincategory))
                    .setBackgroundResource(R.drawable.edit_text_holo_light);
            // A fresh dialog starts with empty input.
            entermaincategory="";
        }
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

        // Setting Dialog Title
        alertDialog.setTitle("Add Category");

        // Setting Pos: Yes
        alertDialog.setView(layout).setPositiveButton(dcontext.getResources().getString(R.string.btn_yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        entermaincategory =  ((EditText)layout.findViewById(R.id.entermaincategory)).getText().toString();

                        // Allows letters, digits, underscore, hyphen and whitespace. Any other
                        // character is rejected.
                        Pattern p = Pattern.compile("^[a-zA-Z0-9_\\-\\s]*$");

                        HashMap hashMap = new HashMap();
                        // Keys are the text before the first "=" in the first cell of each row.
                        // The duplicate check is an exact, case-sensitive match on the untrimmed
                        // input.
                        for(int i = 0;i< Global.mCategoryItem.length; i++){
                            hashMap.put(Global.mCategoryItem[i][0].split("=")[0],Global.mCategoryItem[i][0].split("=")[0]);
                        }
                        // An unrecognised planType sets no value, so appendCount keeps its
                        // previous value (0 before any click).
                        String planType=dcontext.getSharedPreferences("Settings", Context.MODE_PRIVATE).getString("planType", "FREE");
                        if(planType.equals("PLUS") || planType.equals("BUSINESSPLUS") || planType.equals("ACCOUNTANTPLUS"))
                            appendCount=29;
                        if(planType.equals("BASIC") || planType.equals("BUSINESSBASIC"))
                            appendCount=9;
                        if(planType.equals("FREE") || planType.equals("BUSINESSFREE") || planType.equals("ACCOUNTANTFREE"))
                            appendCount=4;
                        if(planType.equals("FREE") || planType.equals("BUSINESSFREE"))
                            appendCount=4;
                        if(planType.equals("ACCOUNTANTFREE"))
                            appendCount=4;
                        // Plans other than the PRO ones, and accounts whose unlimitedCategory flag
                        // is "yes", get a limit. The upgrade dialog appears once the count exceeds
                        // appendCount. For FREE (4) that means a count of 5 or more; for BASIC (9)
                        // it means 10 or more. The dialog replaces validation, so the typed name
                        // is not kept.
                        if(!MainActivity.unlimitedCategory.equalsIgnoreCase("yes")
                                && !planType.equals("PRO")
                                && !planType.equals("ACCOUNTANTPRO")
                                && !planType.equals("BUSINESSPRO")
                                && Global.maincategorycheck>appendCount){
                            Global.showUpgradeDialog(context,planType,"Please upgrade to PRO to add more categories");
                            return;
                        }

                        // Blank or whitespace-only input is reported as empty. The duplicate check
                        // runs only for non-blank input, but the character check below always
                        // runs.
                        if(entermaincategory.equals("") || entermaincategory.trim().length()==0){
                            errorMessage+="Enter the Main Category";
                        }
                        else if(hashMap.get(entermaincategory)!=null){
                            if(errorMessage.equals("")){
                                errorMessage+="Main category already exists. Please add a new Main category.";
                            }else{
                                errorMessage+="\nMain category already exists. Please add a new Main category.";
                            }
                        }

                        if(!p.matcher(entermaincategory).matches()){
                            if(errorMessage.equals("")){
                                errorMessage+="Only special characters like _ - and spaces are allowed.";
                            }else{
                                errorMessage+="\nOnly special characters like _ - and spaces are allowed.";
                            }
                        }
                        // On any error the dialog is rebuilt and shown again. The accumulated
                        // message is displayed there and then cleared.
                        if(!errorMessage.equals("")){
                            addmaincategory(categoryView, context);
                        }else{
                            finalcategory="";
                            // finalcategory is set before the task starts.
                            finalcategory=entermaincategory;
                            AddCategory addCategory = new AddCategory(context);
                            addCategory.setCategoryView(categoryView);
                            addCategory.execute("");
                        }
                    }
                }).setNegativeButton(dcontext.getResources().getString(R.string.btn_no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        // Showing Alert Message
        alertDialog.show();
    }

    /**
     * These fields survive across dialog rebuilds. That is how typed text and error messages reach
     * the reopened dialog.
     */
    String entersubcategory,entermaincategory="",errorMessage="";

    String finalcategory=""; boolean subcategoryclientside=false;

    private void addsubcategory(final View categoryView, final Context context) {
        Context dcontext=context.getApplicationContext();
        LayoutInflater li =
                (LayoutInflater) dcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        addsubcategorylayout = li.inflate(R.layout.addsubcategory, null);
        if(!errorMessage.equals("")) {
            ((TextView) addsubcategorylayout.findViewById(R.id.selectmaincategoy)).setText(entermaincategory);
            ((TextView) addsubcategorylayout.findViewById(R.id.addsubcategoryerror)).setVisibility(View.VISIBLE);
            ((TextView) addsubcategorylayout.findViewById(R.id.addsubcategoryerror)).setText(errorMessage);
            ((EditText) addsubcategorylayout.findViewById(R.id.addsubcategory)).setText(entersubcategory);
            try{
                if(!entersubcategory.equals("")){
                    EditText editText= ((EditText) addsubcategorylayout.findViewById(R.id.addsubcategory));
                    int len=editText.getText().toString().trim().length();
                    if(len>0){
                        editText.setSelection(editText.getText().length());
                    }
                }
            }
            catch(Exception e){

            }
            // The red field background is shown only when the error came from the checks in this
            // dialog.
            if(subcategoryclientside) {
                ((EditText) addsubcategorylayout.findViewById(R.id.addsubcategory))
                        .setBackgroundResource(R.drawable.textfield_activated_holo_light_red);
            }
            subcategoryclientside=false;
            errorMessage="";
        }
        else{
            ((TextView) addsubcategorylayout.findViewById(R.id.selectmaincategoy))
                    .setText(((EditText)layout.findViewById(R.id.editText1)).getText().toString().trim());
            ((TextView) addsubcategorylayout.findViewById(R.id.addsubcategoryerror)).setVisibility(View.GONE);
            ((EditText) addsubcategorylayout.findViewById(R.id.addsubcategory))
                    .setBackgroundResource(R.drawable.edit_text_holo_light);
            // The main category is read back from the dialog's label on submit, so clearing it
            // here loses nothing.
            entermaincategory="";
        }

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mcontext);

        // Setting Dialog Title
        alertDialog.setTitle("Add Sub Category");

        // Setting Pos: Yes
        alertDialog.setView(addsubcategorylayout).setPositiveButton(dcontext.getResources().getString(R.string.btn_yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        entersubcategory =  ((EditText)addsubcategorylayout.findViewById(R.id.addsubcategory)).getText().toString();
                        entermaincategory =  ((TextView)addsubcategorylayout.findViewById(R.id.selectmaincategoy)).getText().toString();

                        Pattern p = Pattern.compile("^[a-zA-Z0-9_\\-\\s]*$");
                        String planType=dcontext.getSharedPreferences("Settings", Context.MODE_PRIVATE).getString("planType", "FREE");
                        if(planType.equals("PLUS") || planType.equals("BUSINESSPLUS") || planType.equals("ACCOUNTANTPLUS"))
                            appendCount=29;
                        if(planType.equals("BASIC") || planType.equals("BUSINESSBASIC"))
                            appendCount=9;
                        if(planType.equals("FREE") || planType.equals("BUSINESSFREE") || planType.equals("ACCOUNTANTFREE"))
                            appendCount=4;
                        // Same plan limits as for main categories, compared against the
                        // subcategory count.
                        if(!MainActivity.unlimitedCategory.equalsIgnoreCase("yes")
                                && !planType.equals("PRO")
                                && !planType.equals("ACCOUNTANTPRO")
                                && !planType.equals("BUSINESSPRO")
                                && Global.subcategorycheck>appendCount){
                            Global.showUpgradeDialog(mcontext,planType,"Please upgrade to PRO to add more subcategories");
                            return;
                        }

                        // Every validation failure in this dialog sets subcategoryclientside, so
                        // the reopened dialog highlights the field.
                        if(entersubcategory.equals("") || entersubcategory.trim().length()==0){
                            errorMessage+="Enter the Sub Category";
                            subcategoryclientside=true;
                        }

                        // Only rows whose first cell names the chosen main category are collected.
                        // Cells from index 1 onward are its subcategories. Each key is
                        // "main::sub", using the text before "=" on both sides.
                        if(!entersubcategory.equals("")
                                && !entermaincategory .equals("")){
                            HashMap hashMap = new HashMap();
                            for(int i = 0;i< Global.mCategoryItem.length; i++){
                                if(entermaincategory.equals(Global.mCategoryItem[i][0].split("=")[0])) {
                                    for(int j = 1;j< Global.mCategoryItem[i].length; j++){
                                        hashMap.put(Global.mCategoryItem[i][0].split("=")[0]+"::"+Global.mCategoryItem[i][j].split("=")[0],Global.mCategoryItem[i][0].split("=")[0]+"::"+Global.mCategoryItem[i][j].split("=")[0]);
                                    }
                                }
                            }
                            if(hashMap.get(entermaincategory+"::"+entersubcategory)!=null){
                                if(errorMessage.equals("")){
                                    errorMessage+="Sub category already exists. Please add a new Sub category.";
                                }else{
                                    errorMessage+="\nSub category already exists. Please add a new Sub category.";
                                }
                                subcategoryclientside=true;
                            }
                        }

                        if(!p.matcher(entersubcategory).matches()){
                            if(errorMessage.equals("")){
                                errorMessage+=(errorMessage.equals("") ? "" : "\n")+"Only special characters like _ - and spaces are allowed.";
                            }else{
                                errorMessage+="\nOnly special characters like _ - and spaces are allowed.";
                            }
                            subcategoryclientside=true;
                        }
                        if(!errorMessage.equals("")){
                            addsubcategory(categoryView, context);
                        }else{
                            finalcategory="";
                            // For example, main "Travel" with sub "Taxi" gives "Travel::Taxi".
                            finalcategory=entermaincategory + "::" + entersubcategory;
                            AddCategory addCategory = new AddCategory(context);
                            addCategory.setCategoryView(categoryView);
                            addCategory.execute("");
                        }
                    }
                }).setNegativeButton(dcontext.getResources().getString(R.string.btn_no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        // Showing Alert Message
        alertDialog.show();
    }

    /**
     * Loads the category list off the UI thread from the cached "callindex26" file. If that file
     * is missing or empty and the device is online, it makes the server call and then calls itself
     * again. Each retry starts a new background task, so this repeats while the cache stays empty
     * and the device is online.
     */
    private void readsdcardcategoryjson() throws Exception{
        AsyncTask<Void, Void, Void> asyncTask=new AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... arg0) {
                try{
                    File file = new File(Environment.getExternalStorageDirectory() + "/" + Global.APP_FOLDER + "/cache", "callindex26.txt");
                    if(file.exists()) {
                        String result = Global.readFile("cache", "callindex26");
                        if(result.equals("")){
                            if(!Global.dc.isConnectingToInternet()){
                                ((Activity)mcontext).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Toast duration 1 is Toast.LENGTH_LONG and 0 is
                                        // Toast.LENGTH_SHORT.
                                        Toast.makeText(mcontext, "You are in offline mode. Category will be loaded after login in to online mode",1).show();
                                    }
                                });
                            }
                            else{
                                // The wait message is skipped when Global.isloadedallservercall is
                                // already set.
                                if(!Global.isloadedallservercall){
                                    ((Activity)mcontext).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(mcontext, "Retrieving the latest category list. Please wait...",0).show();
                                        }
                                    });
                                }
                                // Integer.parseInt(26 + "") is simply 26.
                                Global.globalObj.makeServerCall(Integer.parseInt(26 + ""), "userPID=" + MainActivity.sUserPID);
                                readsdcardcategoryjson();
                            }
                        }
                        else{
                            // Parses the cached text into Global.mCategoryItem. If that stays
                            // null, the list and the progress bar are left untouched.
                            Global.globalObj.getCategory2DArray(result);
                            if(Global.mCategoryItem!=null) {
                                // A new list is built rather than the old one being cleared. The
                                // first entry is the "Add Category" action, so each category row
                                // sits one position after its index in items.
                                al=new ArrayList<CategoryOption>();
                                items = Global.mCategoryItem;
                                CategoryOption categoryOption = new CategoryOption();
                                categoryOption.category="Add Category";
                                categoryOption.isParent=true;
                                al.add(categoryOption);
                                for(int i=0;i<items.length;i++){
                                    categoryOption = new CategoryOption();
                                    // The whole first cell, including any "=..." part, is stored
                                    // as the label.
                                    categoryOption.category=items[i][0];
                                    categoryOption.isParent=true;
                                    al.add(categoryOption);
                                }

                                ((Activity)mcontext).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ((ProgressBar)layout.findViewById(R.id.loadcategorylist)).setVisibility(View.GONE);
                                        adaptor.notifyDataSetChanged();
                                    }
                                });
                            }


                        }
                    }
                    else{
                        if(!Global.dc.isConnectingToInternet()){
                            ((Activity)mcontext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(mcontext, "You are in offline mode. Category will be loaded after login in to online mode",0).show();
                                }
                            });
                        }
                        else{
                            if(!Global.isloadedallservercall){
                                ((Activity)mcontext).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(mcontext, "Retrieving the latest category list. Please wait...",0).show();
                                    }
                                });
                            }
                            Global.globalObj.makeServerCall(Integer.parseInt(26 + ""), "userPID=" + MainActivity.sUserPID);
                            readsdcardcategoryjson();
                        }

                    }

                }
                catch(Exception ex){
                    // Errors are only printed, and the list keeps whatever it held before.
                    ex.printStackTrace();
                }
                return null;
            }
        };
    asyncTask.execute();
    }
}
