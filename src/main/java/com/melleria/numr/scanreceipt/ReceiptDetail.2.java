package com.melleria.numr.scanreceipt;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.melleria.numr.dropbox.DBRoulette;
import java.util.Arrays;
import org.json.JSONException;
import org.json.JSONObject;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Fragment that wires the choosers for account type, currency, payment method and backup target.
 * Every method reads views through container, so container must be set before any of them is
 * called.
 */
public class ReceiptDetail extends Fragment implements EasyPermissions.PermissionCallbacks{

	/**
	 * Static, so the free-plan Dropbox toggle survives new instances of this fragment for the life
	 * of the process. It is never saved to preferences.
	 */
	static boolean freeuserselectedautobackup=false;
	AlertDialog.Builder builder;

	String[][] items=null;
	AlertDialog.Builder dialog;
	String result;
	String data="";
	
	static DBRoulette dbr;
	ViewGroup container=null;

	public void showAccountAlert(final Context mContext) {
		
		LinearLayout account_button = (LinearLayout)container.findViewById(R.id.account_button);
		account_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reload both tables if either is missing, because the list below is built from
				// accTypes.
				if(Global.payModeTypeID==null || Global.accTypes==null)
				{
					Global.updateValues();
				}
				final CharSequence[] items = new CharSequence[Global.accTypes.size()];
				Global.accTypes.toArray(items);
				SharedPreferences settings = mContext.getSharedPreferences("Settings", 0);
				// With no planType stored, the plan counts as FREE. These four plans get an
				// upgrade prompt instead of the chooser.
				if (settings.getString("planType", "FREE").equals("FREE")||
						settings.getString("planType", "FREE").equals("BASIC")||
						settings.getString("planType","FREE").equals("BUSINESSBASIC") ||
						settings.getString("planType","FREE").equals("BUSINESSFREE")) {	
					AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
					dialog.setTitle(getResources().getString(R.string.alert_title_Upgrade));
					dialog.setMessage(getResources().getString(R.string.alert_accounttype_onlyfor_paiduser));

					// Business plans replace the message set above with the business wording.
					if(settings.getString("planType", "FREE").equals("BUSINESSFREE") || settings.getString("planType","FREE").equals("BUSINESSBASIC"))
						dialog.setMessage(getResources().getString(R.string.alert_accounttype_onlyfor_business_paiduser));

					dialog.setPositiveButton(
							getResources().getString(R.string.btn_yes),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {

									if (Global.dc.isConnectingToInternet()) {
										Global.showUpgradeDialog(mContext,"BASIC", "");						
									} else {
										Toast.makeText(mContext, getResources().getString(R.string.txt_errormsg_nointernet), Toast.LENGTH_LONG).show();						
									}
								}
							});
					dialog.setNegativeButton(
							getResources().getString(R.string.btn_no), null);

					// Trial accounts are asked to sign up first, and the upgrade dialog built
					// above is not shown.
					if(settings.getBoolean("isTrialAccount", false)){
						AlertDialog.Builder dialog1 = new AlertDialog.Builder(mContext);
						dialog1.setTitle("Caution");
						dialog1.setMessage("Please Sign Up to Upgrade");
						dialog1.setPositiveButton(
								"Sign up",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										
										Global.addEmail(mContext);
									}
								});
						dialog1.setNegativeButton(
								"Cancel", null);
						dialog1.create().show();
					}
					else
					dialog.create().show();
				}
				else
				{
				AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
				dialog.setTitle(getResources().getString(R.string.account_type));

				// Preselect the current value. If it is not in the list, indexOf gives -1 and
				// nothing is checked.
				dialog.setSingleChoiceItems(items, Arrays.asList(items).indexOf(((TextView) container
						.findViewById(R.id.account)).getText()),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								((TextView) container.findViewById(R.id.account))
								.setText(items[which]);
								dialog.dismiss();
							}
						});
				dialog.create().show();
			}
			}
		});

	}

	public void showCurrencyAlert(final Context mContext) {
		
		final SharedPreferences settings = mContext.getSharedPreferences("Settings", 0);
		// Currency codes are loaded once, when the listener is set up, using the saved default
		// currency (USD if none is saved).
		if(Global.currencycodes==null) {
			Global.getCurrencySymbol(settings.getString("Default Currency", "USD"));
		}
		
		LinearLayout currency_button = (LinearLayout)container.findViewById(R.id.currency_value);
		currency_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				final CharSequence[] items = Global.currencycodes;
				AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
				dialog.setTitle(getResources().getString(R.string.alert_title_currency));

				dialog.setSingleChoiceItems(items, Arrays.asList(items).indexOf(((TextView) container
						.findViewById(R.id.currency)).getText()),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

								((TextView) container.findViewById(R.id.currency))
								.setText(items[which]);
								dialog.dismiss();
								
								// PRO users with auto exchange enabled keep the amount
								// unconverted. All other plans always convert on a currency
								// change.
								if(settings.getString("planType", "FREE").equals("PRO")){
									if(!settings.getBoolean("isautoexchangeenable",false)){
										((TextView) container.findViewById(R.id.currency)).setVisibility(View.GONE);
										((ProgressBar) container.findViewById(R.id.currencyprogressBar)).setVisibility(View.VISIBLE);
										// Hide the code label and show the spinner before starting
										// the conversion task.
										new convertCurrency(mContext).execute();
									}
								}else{
									
									((TextView) container.findViewById(R.id.currency)).setVisibility(View.GONE);
									((ProgressBar) container.findViewById(R.id.currencyprogressBar)).setVisibility(View.VISIBLE);
									new convertCurrency(mContext).execute();
								}
							}
						});
				
				dialog.create().show();

			}
		});
	}
	
	public void setPaymentMethodAlert(final Context mContext) {
		
		LinearLayout payment_button = (LinearLayout)container.findViewById(R.id.payment_button);
		payment_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// First try to rebuild the lookup tables locally. Only if they are still missing,
				// fetch them over the network.
				if(Global.payModeTypeID==null || Global.accTypes==null)
				{
					Global.updateValues();
				}
				if(Global.payModeTypeID==null || Global.accTypes==null)
				{
					if(Global.dc.isConnectingToInternet())
					{
						// The login call runs on a background thread. The chooser is built in
						// onPostExecute, on the UI thread.
						AsyncTask<String, String, String> task=new AsyncTask<String, String, String>()
						{
							String result="";
							ProgressDialog dialog=null;
							@Override
							protected void onPreExecute() {
								// ProgressDialog.show already displays the dialog. It is
								// indeterminate and cannot be cancelled.
								dialog=ProgressDialog.show(mContext, "", "Please wait", true);
								dialog.show();
								super.onPreExecute();
							}

							@Override
							protected String doInBackground(String... params) {

								Global.doLoginCall();
								// This always returns the empty field, and onPostExecute does not
								// use the value.
								return result;
							}

							@Override
							protected void onPostExecute(String result) {
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
								}
								// Any failure while building the chooser is only printed, and no
								// dialog appears.
								try{

									final CharSequence[] items = Global.payModeTypes.toArray(new String[Global.payModeTypes.size()]);
									AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
									dialog.setTitle(getResources().getString(R.string.payment_method));
									String selectedpayMethod = ((TextView) container.findViewById(R.id.paymenttype)).getText().toString();
									dialog.setSingleChoiceItems(items, Arrays.asList(items).indexOf(selectedpayMethod),
											new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {

											((TextView) container.findViewById(R.id.paymenttype))
											.setText(items[which]);
											// The payment mode ID is looked up by its display name
											// and shown next to it.
											if(Global.payModeTypeID==null || Global.accTypes==null)
											{
												Global.updateValues();
											}
											((TextView) container.findViewById(R.id.paymenttype_ID))
											.setText(Global.payModeTypeID.get(items[which]));
											dialog.dismiss();
										}
									});
									dialog.create().show();
								}catch(Exception e){
									e.printStackTrace();
								}
							}
						};
						task.execute();
					}
					else
					{
						Toast.makeText(mContext, mContext.getResources().getString(R.string.txt_errormsg_nointernet), Toast.LENGTH_LONG).show();						
					}
				}else{

					// Same chooser as in onPostExecute, for when the tables are already loaded.
					// Keep both copies in step.
					final CharSequence[] items = Global.payModeTypes.toArray(new String[Global.payModeTypes.size()]);
					AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
					dialog.setTitle(getResources().getString(R.string.payment_method));
					String selectedpayMethod = ((TextView) container.findViewById(R.id.paymenttype)).getText().toString();
					dialog.setSingleChoiceItems(items, Arrays.asList(items).indexOf(selectedpayMethod),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {

									((TextView) container.findViewById(R.id.paymenttype))
									.setText(items[which]);
									if(Global.payModeTypeID==null || Global.accTypes==null)
									{
										Global.updateValues();
									}
									((TextView) container.findViewById(R.id.paymenttype_ID))
									.setText(Global.payModeTypeID.get(items[which]));
									dialog.dismiss();
								}
							});
					dialog.create().show();
				}
			}
		});

	}
	
	public void setAutoUploadlert(final Context mContext) {
		final SharedPreferences settings = mContext.getSharedPreferences("Settings", 0);

		// This replaces the shared static dbr each time the backup options are set up.
		dbr = new DBRoulette(getActivity(),"ReceiptDetail");
		dbr.setBackUpOption("dropbox");
		
		// A DBRoulette.data value equal to the disconnect label marks Dropbox as the selected
		// target.
		if(DBRoulette.data.equals(getResources().getString(R.string.disconnect_dropbox)))
		{
			((ImageView) container.findViewById(R.id.dropbox))
			.setImageDrawable(getResources().getDrawable(R.drawable.drop_selected));
			((ImageView) container.findViewById(R.id.gdrive))
			.setImageDrawable(getResources().getDrawable(R.drawable.drive_unselected));
		}
		else{
			((ImageView) container.findViewById(R.id.dropbox))
			.setImageDrawable(getResources().getDrawable(R.drawable.drop_manual));
		}
		
		// The saved "Auto BackUp" choice overrides the icons set above. If the key is missing, the
		// "Dropbox" default makes the first branch win, so the "Google Drive" default below is
		// never used.
		if(settings.getString("Auto BackUp", "Dropbox").toLowerCase().equals("dropbox"))
		{	
			((ImageView) container.findViewById(R.id.dropbox))
			.setImageDrawable(getResources().getDrawable(R.drawable.drop_selected));
			((ImageView) container.findViewById(R.id.gdrive))
			.setImageDrawable(getResources().getDrawable(R.drawable.drive_unselected));
		}else if(settings.getString("Auto BackUp", "Google Drive").toLowerCase().equals("google drive"))
		{	
			// These are contains() checks, so "PLUS" and "PRO" also match the BUSINESS and
			// ACCOUNTANTPRO variants.
			if(settings.getString("planType", "FREE").contains("PLUS") || settings.getString("planType", "FREE").contains("PRO")|| settings.getString("planType", "FREE").contains("BUSINESSPLUS")|| settings.getString("planType", "FREE").contains("BUSINESSPRO") || settings.getString("planType", "FREE").contains("ACCOUNTANTPRO")){	
				Google_Drive_Auto_Upload();
			}else
				Google_Drive_Alter_Upgrade();
		}else{
			((ImageView) container.findViewById(R.id.dropbox))
			.setImageDrawable(getResources().getDrawable(R.drawable.drop_manual));
			((ImageView) container.findViewById(R.id.gdrive))
			.setImageDrawable(getResources().getDrawable(R.drawable.drive_unselected));
		}
		//Google drive	save
		Google_Drive_Save();
		
		container.findViewById(R.id.gdrive).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(Global.dc.isConnectingToInternet()){
				if(settings.getString("planType", "FREE").contains("PLUS") || settings.getString("planType", "FREE").contains("PRO")|| settings.getString("planType", "FREE").contains("BUSINESSPLUS")|| settings.getString("planType", "FREE").contains("BUSINESSPRO") || settings.getString("planType", "FREE").contains("ACCOUNTANTPRO")){
					// An empty saved ID, or no last signed-in account, both lead to a new sign-in
					// request.
					DriveActivity.accountName = settings.getString("GoogleDriveID", "");
					if(DriveActivity.accountName.equals("")){
						ReceiptDetail.this.requestSignIn(mContext);
					}else{
						GoogleSignInAccount signInAccount = GoogleSignIn.getLastSignedInAccount(mContext);
						DriveActivity.googleSignInAccount =signInAccount;
						if(signInAccount ==null){
							ReceiptDetail.this.requestSignIn(mContext);
						}else{
							// The saved ID is replaced by the email of the account currently
							// signed in.
							DriveActivity.accountName = signInAccount.getEmail();
							Google_Drive_Save();
						}
					}
				
				} else{
					Google_Drive_Alter_Upgrade();
				}
			} else {
				Toast.makeText(getActivity(), getResources().getString(R.string.txt_errormsg_nointernet), Toast.LENGTH_LONG).show();	
			}
			}
		});

		container.findViewById(R.id.dropbox).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				if(Global.dc.isConnectingToInternet()){
				// A new DBRoulette is created on each click and used as the dialog's content view.
				dbr = new DBRoulette(getActivity(), "ReceiptDetail");
				dbr.setBackUpOption("dropbox");
				SharedPreferences.Editor editor = settings.edit();
				
					// Only PLUS and PRO plans (business and accountant variants included, since
					// this uses contains) toggle the persisted choice. A missing key reads as
					// "None" and switches to Dropbox. A saved "dropbox" switches to "None".
					if((settings.getString("planType", "FREE").contains("PLUS") || settings.getString("planType", "FREE").contains("PRO")))
					{
						if(settings.getString("Auto BackUp", "None").toLowerCase().equals("none") || settings.getString("Auto BackUp", "Google Drive").toLowerCase().equals("google drive"))
						{

							((ImageView) container.findViewById(R.id.dropbox))
							.setImageDrawable(getResources().getDrawable(R.drawable.drop_selected));
							((ImageView) container.findViewById(R.id.gdrive))
							.setImageDrawable(getResources().getDrawable(R.drawable.drive_unselected));
							
							editor.putString("Auto BackUp", "Dropbox");
						}
						else if(settings.getString("Auto BackUp", "Dropbox").toLowerCase().equals("dropbox") && !settings.getString("planType", "FREE").contains("FREE"))

						{
							((ImageView) container.findViewById(R.id.dropbox))
							.setImageDrawable(getResources().getDrawable(R.drawable.drop_manual));
							
							editor.putString("Auto BackUp", "None");
						}
						// commit() writes synchronously, so the thread below reads the value just
						// stored.
						editor.commit();
						// Sync the default values with the server
						new Thread(new Runnable() {

							@Override
							public void run() {
								// The full set of defaults is sent, not just autoBackup, as one
								// JSON string in the defaultValues field.
								JSONObject arguments = new JSONObject();
								try {
									arguments.put("userPID", MainActivity.sUserPID);
									arguments.put("defaultCurrency", settings.getString("Default Currency", "USD"));
									arguments.put("defaultAccountType", settings.getString("Default Business or Travel Account", "Personal"));
									arguments.put("defaultPaymentMode", settings.getString("Default Payment Method", "CreditCard"));
									arguments.put("autoBackup", settings.getString("Auto BackUp", "None"));
									if(!MainActivity.businessLogoURL.equals(""))
										arguments.put("businesslogoURL", ""+MainActivity.businessLogoURL);
									else arguments.put("businesslogoURL", "");
									arguments.put("ocr", ""+settings.getBoolean("isocron", false));
									arguments.put("placesapi", ""+settings.getBoolean("isplacesapi", true));

									Global.makeServerCallJsonResponse(13,"defaultValues="+arguments.toString());
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}).start();
					}
					else if(settings.getString("planType", "FREE").contains("FREE"))
					{
						// Free plans only flip the icon and the static flag. Neither the
						// preference nor the server is updated.
						if(!freeuserselectedautobackup)
						{
							((ImageView) container.findViewById(R.id.dropbox))
							.setImageDrawable(getResources().getDrawable(R.drawable.drop_selected));
							freeuserselectedautobackup=true;
						}
						else
						{
							((ImageView) container.findViewById(R.id.dropbox))
							.setImageDrawable(getResources().getDrawable(R.drawable.drop_manual));
							freeuserselectedautobackup=false;
						}
					}
					
					// The connect dialog opens for every plan, including plans that matched
					// neither branch above.
					builder = new AlertDialog.Builder(getActivity());
					builder.setTitle(getResources().getString(R.string.alert_title_connect_dropbox));
					builder.setView(dbr).setNegativeButton(getResources().getString(R.string.btn_close), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							dialog.cancel();
							// If Dropbox is linked when the dialog closes, the click is replayed.
							// This runs the toggle again and reopens this dialog.
							if(DBRoulette.mApi.getSession().isLinked())
							{
								v.performClick();
							}
							if(DBRoulette.data.equals(getResources().getString(R.string.disconnect_dropbox)))
							{
								((ImageView) container.findViewById(R.id.dropbox))
								.setImageDrawable(getResources().getDrawable(R.drawable.drop_selected));
								((ImageView) container.findViewById(R.id.gdrive))
								.setImageDrawable(getResources().getDrawable(R.drawable.drive_unselected));
							}
							else{
								((ImageView) container.findViewById(R.id.dropbox))
								.setImageDrawable(getResources().getDrawable(R.drawable.drop_manual));
							}
						}
					}).create();
					builder.show();
				}else{
					Toast.makeText(getActivity(), getResources().getString(R.string.txt_errormsg_nointernet), Toast.LENGTH_LONG).show();		
				}

			} 

		});
	}
}
