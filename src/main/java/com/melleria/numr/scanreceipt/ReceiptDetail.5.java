package com.melleria.numr.scanreceipt;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.firebase.analytics.FirebaseAnalytics;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;
import pub.devrel.easypermissions.EasyPermissions;

public class ReceiptDetail extends Fragment implements EasyPermissions.PermissionCallbacks {
	
	View layout;
	String[][] items = null;
	MyAdaptor adaptor;
	
	int appendCount = 0;
	
	class CategoryOption {
	    String category;
	    boolean isParent = false;
	    boolean isExpanded = false;
	    int parentimage = R.drawable.arrow_right_black;
	    int childimage = android.R.drawable.radiobutton_off_background;
	}
	
	ArrayList<CategoryOption> al = null;
	
	String entermaincategory = "";
	String errorMessage = "";
	String finalcategory = "";
	View addsubcategorylayout;
	
	String entersubcategory;
	boolean subcategoryclientside = false;
	
	FirebaseAnalytics firebaseAnalytics;

	private void addmaincategory(final View view){
		LayoutInflater layoutinflater = (LayoutInflater) getActivity().getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View layout = layoutinflater.inflate(R.layout.addmaincategory, null);
		
		// A non-empty errorMessage means this dialog is being reopened after a failed check, so
		// the typed text and error are restored instead of starting blank.
		if(!errorMessage.equals("")){
			((TextView)layout.findViewById(R.id.addmaincategoryerror)).setVisibility(View.VISIBLE);
			((TextView)layout.findViewById(R.id.addmaincategoryerror)).setText(errorMessage);
			((EditText)layout.findViewById(R.id.entermaincategory)).setText(entermaincategory);
	        // Moves the caret to the end of the restored text; any exception here is ignored and
	        // only leaves the caret where it was.
	        try{
	            if (!entermaincategory.equals("")) {
	                 EditText textBox = (EditText) layout.findViewById(R.id.entermaincategory);
	                if (textBox.getText().toString().trim().length() > 0) {
	                     int pos = textBox.getText().length();
	                     textBox.setSelection(pos);
	                }    
	            }
	        }catch (Exception e){
	        	
	        }
	        
	        ((EditText)layout.findViewById(R.id.entermaincategory)).setBackgroundResource(R.drawable.textfield_activated_holo_light_red);
	        
	        // Cleared so the next confirm starts collecting errors from an empty message.
	        errorMessage="";
		}else{
			((TextView)layout.findViewById(R.id.addmaincategoryerror)).setVisibility(View.GONE);
			entermaincategory="";
		}
		
		AlertDialog.Builder alertDialogBuilder2 = new AlertDialog.Builder(getActivity());
		alertDialogBuilder2.setTitle(getResources().getString(R.string.alert_addcategory));
		alertDialogBuilder2.setView(layout)
		.setPositiveButton(getResources().getString(R.string.btn_yes),new DialogInterface.OnClickListener()
				{
			public void onClick(DialogInterface dialog,	int id) {
				
				entermaincategory = ((EditText)layout.findViewById(R.id.entermaincategory)).getText().toString();
	    		// Logged on every confirm, before validation, so failed attempts are counted too.
	    		firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
	            Bundle numradd = new Bundle();
	            numradd.putString("Numr_Add_Category" , "Numr_Add_Category");
	            firebaseAnalytics.logEvent("NumA_Add_Category",numradd);
				
				// Allows only letters, digits, underscore, hyphen and whitespace; an empty string
				// also matches, so emptiness is checked separately.
				Pattern p = Pattern.compile("^[a-zA-Z0-9_\\-\\s]*$");
				
				Map<String, String> catHashMap = new HashMap<String, String>();
				
				// Keys are the text before the first "=" in the first entry of each row, so the
				// duplicate check is exact and case-sensitive.
				for(int i=0;i<Global.mCategoryItem.length;i++){
					catHashMap.put(Global.mCategoryItem[i][0].split("=")[0],
							Global.mCategoryItem[i][0].split("=")[0]);
				}
				
				SharedPreferences planTypeSharedpreferences = getActivity()
						.getSharedPreferences("Settings", getActivity().MODE_PRIVATE);
				String planType = planTypeSharedpreferences.getString("planType",	"FREE");
				
				// Highest category count allowed for the current plan
				if(planType.equals("PLUS") || planType.equals("BUSINESSPLUS")|| planType.equals("ACCOUNTANTPLUS")){
					// appendCount is the highest existing count at which adding is still allowed:
					// with FREE's 4, adding works while the count is 0 to 4.
					appendCount = 29;
				}
				if(planType.equals("BASIC") || planType.equals("BUSINESSBASIC")){
					appendCount = 9;
				}
				if(planType.equals("FREE") || planType.equals("BUSINESSFREE")|| planType.equals("ACCOUNTANTFREE")){
					appendCount =4; 
				}
				if(planType.equals("FREE") || planType.equals("BUSINESSFREE")){

				}
				if(planType.equals("ACCOUNTANTFREE")){

				}
				
				// An unlimited-category flag or a PRO plan skips the count limit; otherwise the
				// current main category count must not exceed appendCount.
				if(MainActivity.unlimitedCategory.equalsIgnoreCase("yes")||planType.equals("PRO") || planType.equals("ACCOUNTANTPRO") 
						|| planType.equals("BUSINESSPRO")||Global.maincategorycheck<=appendCount){
				if(entermaincategory.equals("") || entermaincategory.trim().length()==0){
					errorMessage=errorMessage+"Enter the Main Category";
				}else{
					if(catHashMap.get(entermaincategory)!=null){
						// Messages are joined with a newline so every failed check is shown at
						// once.
						if(errorMessage.equals(""))
							errorMessage=errorMessage+"Main category already exists. Please add a new Main category.";
						else
							errorMessage=errorMessage+"\nMain category already exists. Please add a new Main category.";
					}
				}
					if(!p.matcher(entermaincategory).matches()){
					if(errorMessage.equals(""))
						errorMessage=errorMessage+"Only special characters like _ - and spaces are allowed.";
					else
						errorMessage=errorMessage+"\nOnly special characters like _ - and spaces are allowed.";
				}
				
				if(!errorMessage.equals("")){
						// Reopens this dialog, which shows errorMessage and then clears it.
						addmaincategory(view);
				}else{
					finalcategory="";
					// A main category is sent on its own, without the "::" separator used for
					// subcategories.
					finalcategory = entermaincategory;
					AddCategory addcategory = new AddCategory();
					addcategory.setCategoryView(view);
					addcategory.execute("");
				}
				}else{
					// At the limit no validation runs and nothing is added.
					Global.showUpgradeDialog(getContext(), planType, "Please upgrade to PRO to add more categories and subcategories");
					return;
				}
			}
		})

		.setNegativeButton(getResources().getString(R.string.btn_no),
				new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		})

		.show();
	}
	
	private void addsubcategory(final View view){
		firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        Bundle numradd = new Bundle();
        numradd.putString("Numr_Sub_Category" , "Numr_Sub_Category");
        firebaseAnalytics.logEvent("NumA_Sub_Category",numradd);
        
		LayoutInflater layoutinflater = (LayoutInflater) getActivity().getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    addsubcategorylayout = layoutinflater.inflate(R.layout.addsubcategory, null);
		
		// Same reopen-after-error path as for main categories; the chosen main category is
		// restored from the previous attempt.
		if(!errorMessage.equals("")){
			((TextView)addsubcategorylayout.findViewById(R.id.selectmaincategoy)).setText(entermaincategory);			
			((TextView)addsubcategorylayout.findViewById(R.id.addsubcategoryerror)).setVisibility(View.VISIBLE);
			((TextView)addsubcategorylayout.findViewById(R.id.addsubcategoryerror)).setText(errorMessage);
			((EditText)addsubcategorylayout.findViewById(R.id.addsubcategory)).setText(entersubcategory);
	        try{
	            // entersubcategory is null before the first confirm; the resulting exception is
	            // caught here and only skips the caret move.
	            if (!entersubcategory.equals("")) {
	                 EditText textBox = (EditText) addsubcategorylayout.findViewById(R.id.addsubcategory);
	                if (textBox.getText().toString().trim().length() > 0) {
	                     int pos = textBox.getText().length();
	                     textBox.setSelection(pos);
	                }    
	            }
	        }catch (Exception e){
	        	
	        }
	        
	        // The red field highlight is shown only when one of this dialog's own checks set the
	        // flag.
	        if(subcategoryclientside==true){
	        	((EditText)addsubcategorylayout.findViewById(R.id.addsubcategory)).setBackgroundResource(R.drawable.textfield_activated_holo_light_red);
	        }
	        
	        // Reset together with errorMessage so the next attempt is judged afresh.
	        subcategoryclientside = false;
	        errorMessage="";
		}else{
			((TextView)addsubcategorylayout.findViewById(R.id.selectmaincategoy))
			.setText(((EditText)layout.findViewById(R.id.editText1)).getText().toString().trim());			
			((TextView)addsubcategorylayout.findViewById(R.id.addsubcategoryerror)).setVisibility(View.GONE);
			entermaincategory="";
		}
		
		AlertDialog.Builder alertDialogBuilder2 = new AlertDialog.Builder(getActivity());
		alertDialogBuilder2.setTitle(getResources().getString(R.string.alert_add_subcategory));
		
		alertDialogBuilder2.setView(addsubcategorylayout)
		.setPositiveButton(getResources().getString(R.string.btn_yes),new DialogInterface.OnClickListener()
				{
			public void onClick(DialogInterface dialog,	int id) {

				entersubcategory = ((EditText)addsubcategorylayout.findViewById(R.id.addsubcategory)).getText().toString();
				// The main category is read back from the dialog label, which was filled from
				// editText1 or from the previous attempt.
				entermaincategory = ((TextView) addsubcategorylayout.findViewById(R.id.selectmaincategoy)).getText().toString();
				Pattern p = Pattern.compile("^[a-zA-Z0-9_\\-\\s]*$");

				SharedPreferences planTypeSharedpreferences = getActivity()
						.getSharedPreferences("Settings", getActivity().MODE_PRIVATE);
				String planType = planTypeSharedpreferences.getString("planType", "FREE");
				
				// Highest category count allowed for the current plan
				if(planType.equals("PLUS") || planType.equals("BUSINESSPLUS")|| planType.equals("ACCOUNTANTPLUS")){
					appendCount = 29;
				}
				if(planType.equals("BASIC") || planType.equals("BUSINESSBASIC")){
					appendCount = 9;
				}
				if(planType.equals("FREE") || planType.equals("BUSINESSFREE")|| planType.equals("ACCOUNTANTFREE")){
					appendCount =4;
				}
				
				if(MainActivity.unlimitedCategory.equalsIgnoreCase("yes")||planType.equals("PRO") || planType.equals("ACCOUNTANTPRO") 
						|| planType.equals("BUSINESSPRO")||Global.subcategorycheck<=appendCount){
						if(entersubcategory.equals("") || entersubcategory.trim().length()==0){
							errorMessage=errorMessage+"Enter the Sub Category";
							subcategoryclientside=true;
						}
					
					
					// Existing pairs are keyed as "main::sub", so one subcategory name may repeat
					// under different main categories but not under the same one.
					if(!entersubcategory.equals("") && !entermaincategory.equals("")){
						Map<String, String> catHashMap = new HashMap<String, String>();
						for(int i=0;i<Global.mCategoryItem.length;i++){
							if(entermaincategory.equals(Global.mCategoryItem[i][0].split("=")[0])){
								// Starts at 1 because entry 0 of a row holds the main category
								// itself.
								for(int j=1;j<Global.mCategoryItem[i].length;j++){
									catHashMap.put(Global.mCategoryItem[i][0].split("=")[0]+"::"+
									Global.mCategoryItem[i][j].split("=")[0],
									Global.mCategoryItem[i][0].split("=")[0]+"::"+Global.mCategoryItem[i][j].split("=")[0]);
								}
							}
						}
	
						if(catHashMap.get(entermaincategory+"::"+entersubcategory)!=null){
							if(errorMessage.equals(""))
								errorMessage=errorMessage+"Sub category already exists. Please add a new Sub category.";
							else
								errorMessage=errorMessage+"\nSub category already exists. Please add a new Sub category.";
							subcategoryclientside=true;
						}
					}
	
					if(!p.matcher(entersubcategory).matches()){
						if(errorMessage.equals(""))
							errorMessage=errorMessage+"Only special characters like _ - and spaces are allowed.";
						else
							errorMessage=errorMessage+"\nOnly special characters like _ - and spaces are allowed.";
						subcategoryclientside=true;
					}
	
					if(!errorMessage.equals("")){
						addsubcategory(view);
					}else{
						finalcategory="";
						// Example: main "Travel" with sub "Taxi" is sent as "Travel::Taxi".
						finalcategory = entermaincategory + "::" + entersubcategory;
						AddCategory addcategory = new AddCategory();
						addcategory.setCategoryView(view);
						addcategory.execute("");
					}
				}else{
					Global.showUpgradeDialog(getContext(), planType, "Please upgrade to PRO to add more categories and subcategories");
					return;
				}
			}
		})

		.setNegativeButton(getResources().getString(R.string.btn_no),
				new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		})

		.show();

	}
	
	// Loads the category list from the cached server response, requesting it again when missing or empty
	private void readsdcardcategoryjson() throws Exception{
		new AsyncTask<Void, Void, Void>(){
			// Captured once; it is cast to Activity below so the Toasts and list updates run on
			// the UI thread.
			Context mContext = layout.getContext();

			@Override
			protected Void doInBackground(Void... params) {
				try {
					// The file under the app folder holds the cached reply of server call 26.
					File sdcardpath = new File(Environment.getExternalStorageDirectory()+"/"+Global.APP_FOLDER+"/cache/"+"callindex26"+".txt");
					if(sdcardpath.exists()){
						String calltype = "callindex26";
						String folder = "cache";
						String codeToExecuteonRestart = Global.readFile(folder, calltype);
						// An existing but empty file is treated the same as a missing one.
						if(codeToExecuteonRestart.equals("")){
							if(!Global.dc.isConnectingToInternet()){
								((Activity) mContext).runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(mContext, "You are in offline mode. Category will be loaded after login in to online mode", Toast.LENGTH_LONG).show();
									}
								});
							}else{
								// The waiting Toast is shown only while
								// Global.isloadedallservercall is false; the server call runs
								// either way.
								if(!Global.isloadedallservercall)
								((Activity) mContext).runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(mContext, "Retrieving the latest category list. Please wait...", Toast.LENGTH_SHORT).show();
									}
								});
								
								Global.globalObj.makeServerCall(26,"userPID="+MainActivity.sUserPID);
								
								// Reads the cache again after the call, in a new background task.
								readsdcardcategoryjson();
							}
						}else{
							// Fills Global.mCategoryItem from the cached text; nothing is shown if
							// that leaves it null.
							Global.globalObj.getCategory2DArray(codeToExecuteonRestart);
							if(Global.mCategoryItem!=null){
								al = new ArrayList<CategoryOption>();
								items = Global.mCategoryItem;
								
				            	// A fixed "Add Category" entry always comes first, ahead of the
				            	// loaded categories.
				            	CategoryOption addcategory = new CategoryOption();
			            		addcategory.category = "Add Category";
			            		addcategory.isParent = true;
			            		
			            		al.add(addcategory);
			            		
								for (int i = 0; i < items.length; i++) {
				            		CategoryOption categoryoption = new CategoryOption();
				            		// Uses the raw first entry of the row, including any "=" part.
				            		categoryoption.category = items[i][0];
				            		categoryoption.isParent = true;
				            		
				            		al.add(categoryoption);
								}
								
								((Activity) mContext).runOnUiThread(new Runnable() {
									public void run() {
										((ProgressBar)layout.findViewById(R.id.loadcategorylist)).setVisibility(View.GONE);
										// The list and adaptor are changed only on the UI thread
										// after the new list is built.
										adaptor.notifyDataSetChanged();
									}
								});
							}
						}
					}else{
						if(!Global.dc.isConnectingToInternet()){
							((Activity) mContext).runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(mContext, "You are in offline mode. Category will be loaded after login in to online mode", Toast.LENGTH_SHORT).show();
							}
							});
						}else{
							if(!Global.isloadedallservercall)
							((Activity) mContext).runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(mContext, "Retrieving the latest category list. Please wait...", Toast.LENGTH_SHORT).show();
								}
							});
							
							Global.globalObj.makeServerCall(26,"userPID="+MainActivity.sUserPID);
							
							readsdcardcategoryjson();
						}
					}
				} catch (Exception e) {
					ThrowableExtension.printStackTrace(e);
				}
			    return null;
			}
		}.execute();
	}

}
