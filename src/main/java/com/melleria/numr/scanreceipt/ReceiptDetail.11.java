package com.melleria.numr.scanreceipt;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import com.melleria.numr.dropbox.DBRoulette;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import org.json.JSONException;
import org.json.JSONObject;
import pub.devrel.easypermissions.EasyPermissions;

public class ReceiptDetail extends Fragment implements
		EasyPermissions.PermissionCallbacks {
	View layout;
	ListView list = null;
	String items[][] = null;
	MyAdaptor adaptor = null;
	ArrayList<CategoryOption> al = null;
	ArrayList<CategoryOption> categoryitemal = null;
	AlertDialog mCategoryPopUpDialog = null;
	int loadcount = 0;
	String defaultcurrency = null;
	String finalcategory = "";
	/**
	 * Static, so it is shared by every instance of this fragment.
	 */
	static boolean freeuserselectedautobackup = false; // this used for free
														// user backup.
	ViewGroup container = null;
	String receiptimageSDcardpath = "";

	/**
	 * One row of the category picker; isParent marks main-category rows.
	 */
	class CategoryOption {
		String category;
		boolean isParent = false;
		boolean isExpanded = false;
		int childimage = android.R.drawable.radiobutton_off_background;
		int parentimage = R.drawable.arrow_right_black;
	}

	public class AddCategory extends AsyncTask<String, Void, String> {
		View CategoryView;
		ProgressDialog dialog = null;
		String finalCategoryID = "";

		void setCategoryView(View categoryView) {
			this.CategoryView = categoryView;
		}

		@Override
		protected void onPreExecute() {

			dialog = ProgressDialog.show(getActivity(), "", "Please wait..",
					true);
			dialog.show();
			super.onPreExecute();
		}

		protected String doInBackground(String... param) {

			// The category is URL-encoded so characters like & or = stay inside its form value;
			// userPID is appended as it is.
			String data = "category="
					+ java.net.URLEncoder.encode(finalcategory) + "&userPID="
					+ MainActivity.sUserPID;

			String result = Global.makeServerCallJsonResponse(27, data);
			try {
				JSONObject json = new JSONObject(result);
				JSONObject finalresponse = json.getJSONObject("response");
				String savecategoryresult = finalresponse.getString(
						"savecategorystatus").trim(); // check final response for
														// saving category
				if (savecategoryresult.trim().equals("1")) {
					finalCategoryID = finalresponse.getString("categoryID")
							.trim();
					String newcategory2darray = finalresponse
							.getString("newCategoryList");
					// Stored under the same cache name as the category list fetched by call 26, so
					// the cached copy matches the server's new list.
					Global.writeFile(newcategory2darray, "cache",
							"callindex26");
					// A parse failure is only logged; the cache file has already been written.
					try {
						Global.globalObj.getCategory2DArray(newcategory2darray);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		protected void onPostExecute(String result) {// Add Category Check Last
														// Response
			String message = "";
			try {

				JSONObject json = new JSONObject(result);
				JSONObject finalresponse = json.getJSONObject("response");
				if (finalresponse.has("message")) {
					message = finalresponse.getString("message");
				}
				String savecategoryresult = finalresponse.getString(
						"savecategorystatus").trim(); // check final response for
														// saving category
				if (savecategoryresult.trim().equals("1")) // If save category
															// status is 1 then
															// save category
															// result
				{
					// CategoryView is either the header field or a table row; each check updates
					// only the views it holds.
					if (CategoryView.findViewById(R.id.category) != null)
					{
						// "::" separates a main category from its subcategory, so its presence
						// picks the subcategory message.
						if (finalcategory.contains("::")) { // check it is
															// maincategory or
															// subcategory
							message = getResources().getString(
									R.string.successmsg_subcategory_created);
						} else {
							message = getResources().getString(
									R.string.successmsg_maincategory_created);

						}
						((TextView) CategoryView.findViewById(R.id.category))
								.setText(finalcategory);
						((TextView) CategoryView.findViewById(R.id.categoryid))
								.setText(finalCategoryID);
						LinearLayout linearlayout = (LinearLayout) container
								.findViewById(R.id.tablerlayout);
						if (linearlayout != null) // check tablelayout is
													// whether available or not
						{
							// The first and last children are skipped; with 5 children only rows
							// 1, 2 and 3 get the new category.
							for (int i = 1; i <= linearlayout.getChildCount() - 2; i++) {
								if (((TextView) linearlayout.getChildAt(i)
										.findViewById(
												R.id.categoryedittextintable)) != null) {
									((TextView) linearlayout.getChildAt(i)
											.findViewById(
													R.id.categoryedittextintable))
											.setText(finalcategory);
									((TextView) linearlayout.getChildAt(i)
											.findViewById(
													R.id.categoryedittextintableID))
											.setText(finalCategoryID);
								}
							}
						}
					}
					if (CategoryView.findViewById(R.id.categoryedittextintable) != null) // add
																							// category
																							// in
																							// table
																							// row
					{
						((TextView) CategoryView
								.findViewById(R.id.categoryedittextintable))
								.setText(finalcategory);
						((TextView) CategoryView
								.findViewById(R.id.categoryedittextintableID))
								.setText(finalCategoryID);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			// Toasts queue, so showing it twice keeps the message up for two LENGTH_LONG spans in
			// a row.
			for (int i = 0; i < 2; i++) {
				Toast.makeText(
						getActivity(),
						message,
						Toast.LENGTH_LONG).show();
			} // Here save category result message(Final)

			if (dialog != null)
				dialog.dismiss();
		}

	}

	public class CategorySearch extends AsyncTask<String, Void, String> {
		String argstr = "null";
		int positiontoscroll = 0;

		@Override
		protected String doInBackground(String... params) {
			// argstr is not lowercased here, so callers must pass lower case or matches against
			// capitalised names fail. An empty string matches every entry.
			argstr = params[0];
			// Built in a new list off the UI thread and only copied into al in onPostExecute, so
			// the adapter's list changes on the main thread only.
			categoryitemal = new ArrayList<CategoryOption>();
			for (int i = 0; i < items.length; i++) {
				boolean isparentcontains = false;
				if (items[i][0].toLowerCase().trim().contains(argstr)) {
					isparentcontains = true;
				} else {
					for (int j = 1; j < items[i].length; j++) {
						if (items[i][j].toLowerCase().trim().contains(argstr)) {
							isparentcontains = true;
						}
					}
				}
				// A parent is listed if it or any child matches; when it matches by itself, only
				// its matching children follow it.
				if (isparentcontains) {
					CategoryOption opt = new CategoryOption();
					opt.category = items[i][0];
					opt.isParent = true;
					opt.parentimage = R.drawable.arrow_right_black;
					categoryitemal.add(opt);
					for (int j = 1; j < items[i].length; j++) {
						if (items[i][j].toLowerCase().trim().contains(argstr)) {
							CategoryOption childopt = new CategoryOption();
							childopt.category = items[i][j];
							childopt.isParent = false;
							categoryitemal.add(childopt);
						}
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			al.clear();
			al.addAll(categoryitemal);
			int i = 0;
			// Scrolls to the first match that is not an "Other" entry; with none, the list stays
			// at position 0.
			for (CategoryOption option : al) {
				if (option.category.toLowerCase().contains(argstr)) {
					if (option.category.contains("Other")) {
					} else {
						positiontoscroll = i;
						break;
					}
				}
				i++;
			}
			mCategoryPopUpDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
			// An empty query disables the positive button, so no category can be picked without
			// typing.
			if(argstr.length()==0)
				mCategoryPopUpDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
			adaptor.notifyDataSetChanged();
			list.setSelection(positiontoscroll);
			if (isAdded()) {
				showQuickAccessCategories(
						Global.readFile("cache", "callindex57"), argstr);
			}
			super.onPostExecute(result);
		}

	}

	/*
	 * Loads retailer logos and receipt thumbnails in the background
	 */
	private class DownloadImage extends AsyncTask<String, Void, String> {

		int callIndex = -1;

		public void setCallIndex(int index) {
			callIndex = index;
		}

		@Override
		protected void onPreExecute() {

			loadcount++;
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... keys) {
			// Skipped once the fragment is detached, since getActivity() then returns null.
			if (isAdded()) {
				// The key doubles as the cache key in mBitmapHolder; index 3 means retailer logos,
				// anything else receipt thumbnails.
				if (keys[0].equals("No Logo Blue") && callIndex == 3) {

					Bitmap bitmap = BitmapFactory.decodeResource(
							getActivity().getResources(),
							R.drawable.no_logo_blue);
					Global.mBitmapHolder.put(keys[0],
							Global.saveImage(bitmap, keys[0], "Logos", false));
				} else if (keys[0].equals("No Receipt") && callIndex == -1) {
					Bitmap bitmap = BitmapFactory.decodeResource(
							getActivity().getResources(), R.drawable.no_receipt);
					Global.mBitmapHolder.put(keys[0], Global.saveImage(bitmap,
							keys[0], "Thumnail", false));
				} else if (!keys[0].startsWith("http") && callIndex == 3) {
					Bitmap bitmap = Global.drawRetailerThumb(keys[0]);
					if (bitmap != null) {
						Global.mBitmapHolder.put(keys[0], Global.saveImage(
								bitmap, keys[0], "Logos", true));
					}
				} else {
					try {
						Bitmap bitmap = Global.getBitMapFromUrl(keys[0]);
						if (bitmap != null) {
							if (callIndex == 3) {
								Global.mBitmapHolder.put(keys[0], Global
										.saveImage(bitmap, keys[0], "Logos",
												false));
							} else {
								Global.mBitmapHolder.put(keys[0], Global
										.saveImage(bitmap, keys[0], "Thumnail",
												false));
							}

						} else {

							if (callIndex == 3) {
								Bitmap b = BitmapFactory.decodeResource(
										getActivity().getResources(),
										R.drawable.no_logo_blue);
								Global.mBitmapHolder.put(keys[0],
										Global.saveImage(b, keys[0], "Logos",
												true));
							} else {
								Bitmap b = BitmapFactory.decodeResource(
										getActivity().getResources(),
										R.drawable.no_thumnail);
								Global.mBitmapHolder.put(keys[0],
										Global.saveImage(b, keys[0],
												"Thumnail", true));
							}
						}
					} catch (MalformedURLException e) {
						if (callIndex == 3) {
							Bitmap b = BitmapFactory.decodeResource(
									getActivity().getResources(),
									R.drawable.no_logo_blue);
							Global.mBitmapHolder.put(keys[0], Global.saveImage(
									b, keys[0], "Logos", true));
						}

						else {
							Bitmap b = BitmapFactory.decodeResource(
									getActivity().getResources(),
									R.drawable.no_receipt);
							Global.mBitmapHolder.put(keys[0], Global.saveImage(
									b, keys[0], "Thumnail", true));
						}
						e.printStackTrace();
					} catch (Exception e) {
						if (callIndex == 3) {
							Bitmap b = null;
							try {
								b = BitmapFactory.decodeResource(
										getActivity().getResources(),
										R.drawable.no_logo_blue);
								Global.mBitmapHolder.put(keys[0],
										Global.saveImage(b, keys[0], "Logos",
												true));
							} catch (Exception e1) {

								e1.printStackTrace();
							}
						} else {
							Bitmap b = BitmapFactory.decodeResource(
									getActivity().getResources(),
									R.drawable.no_thumnail);
							Global.mBitmapHolder.put(keys[0],
									Global.saveImage(b, keys[0], "Thumnail",
											true));
						}

						e.printStackTrace();
					}	
				}
			}
			return keys[0];

		}

		@Override
		protected void onPostExecute(final String keys) {

			adaptor.notifyDataSetChanged();
			super.onPostExecute(keys);
		}

	}

	public class ServerCall extends AsyncTask<String, Void, String> {
		ProgressDialog dialog = null;
		int callIndex = -1;
		Context mContext = null;
		/**
		 * Read when the task object is built, so container must already be set before any
		 * ServerCall is created, not just before execute().
		 */
		ProgressBar pb = (ProgressBar) container
				.findViewById(R.id.progressBar1);

		public void setCallIndex(int index, Context context) {
			callIndex = index;
			mContext = context;
		}

		@Override
		protected void onPreExecute() {
			if (Global.mContext == null)
				Global.mContext = container.getContext();

			if (Global.mContext == null)
				Global.mContext = container.getContext();
			if (callIndex == 7) {
				SharedPreferences sprefs = mContext.getSharedPreferences(
						"Settings", mContext.MODE_PRIVATE);
				String backuptype = sprefs.getString("Auto BackUp", "Dropbox");
				SharedPreferences dropboxV2pref = mContext
						.getSharedPreferences("dropboxV2", mContext.MODE_PRIVATE);
				String dpv2key = dropboxV2pref.getString("access-token", "");
				// && binds tighter than ||, so the toast and the path reset also happen whenever a
				// dropboxV2 access token is stored, whatever the other tests give.
				if (!DBRoulette.mLoggedIn
						&& (backuptype.toLowerCase().equals("dropbox") || freeuserselectedautobackup)
						&& !receiptimageSDcardpath.equals("") || !dpv2key.equals("")) {

					Toast.makeText(
							mContext,
							getResources()
									.getString(
											R.string.errormsg_dropboxconnection_notestablshed), Toast.LENGTH_LONG)
							.show();
					receiptimageSDcardpath = "";

				}

				dialog = ProgressDialog.show(mContext, "", "Please wait..",
						true);
				dialog.show();
			}
			// The busy flags are set here and cleared in onPostExecute for the same call index.
			if (callIndex == 26 || callIndex == 3) {
				if(callIndex==26)
					Global.isInCategoryCall=true;
				if(callIndex==3)
					Global.isInRetailerCall=true;
				pb.setVisibility(View.VISIBLE);
			}
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			try {
				result = Global.makeServerCallJsonResponse(callIndex,
						params[0]);
			} catch (Exception e) {
				// The exception text becomes the result, so onPostExecute fails to parse it as
				// JSON and ends in its catch blocks.
				if (e.getMessage() != null)
					result = e.getMessage();
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			String message = "";

			try {
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(((Activity) mContext)
						.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			} catch (Exception e) {
			}
			if (callIndex == 7) {
				Button save = (Button) container.findViewById(R.id.save);
				save.setEnabled(true);

				try {

					JSONObject json = new JSONObject(result);
					JSONObject finalresponse = json.getJSONObject("response");

					if (finalresponse.has("message")) {
						message = finalresponse.getString("message");
					}

					String savereceiptresult;
					if (finalresponse.has("savereceiptstatus")) {
						// Set whenever a save status comes back at all, even one other than 1 or
						// 3.
						Settings.updatedashboardchart = true;
						savereceiptresult = finalresponse.getString(
								"savereceiptstatus").trim();

						// 1 means saved to the server, 3 means saved offline; both mark the inbox,
						// report and gallery as changed.
						if (savereceiptresult.equals("1")
								|| savereceiptresult.equals("3")) {
							if (savereceiptresult.equals("3")) {
								// Shown three times in a row to keep the offline-save notice on
								// screen longer.
								for (int i = 0; i <= 2; i++) {
									Toast.makeText(
											mContext,
											getResources()
													.getString(
															R.string.successmsg_receiptsaved_inoffline),
											Toast.LENGTH_LONG).show();
								}

							}
							Global.isInboxContentChanged = true;
							Global.isReportContentChanged = true;
							Global.isGalleryContentChanged = true;
							if (savereceiptresult.equals("1")) {

								for (int i = 0; i <= 2; i++) {
									Toast.makeText(mContext,
											"Expense Saved Successfully",
											Toast.LENGTH_LONG).show();
								}

							}

							if (Calender.calender_intent) {
								SharedPreferences sPref = mContext
										.getSharedPreferences("Settings",
												mContext.MODE_PRIVATE);
								String planType = sPref.getString("planType",
										"FREE");

								// Free plans and the current month clear the calendar flag; the
								// other case keeps it for the next visit.
								if (planType.equals("FREE")
										|| planType.equals("BUSINESSFREE")
										|| planType.equals("ACCOUNTANTFREE")
										|| Calender.curent_month) {
									Calender.calender_intent = false;

								}
								FragmentViewContainer.mngfarg.replaceFragment(1);
								Handler h = new Handler();
								// Goes to fragment 1 first, then after 4000 ms moves on with
								// replaceFragment(-1).
								h.postDelayed(new Runnable() {
									@Override
									public void run() {
										FragmentViewContainer.mngfarg.replaceFragment(-1);
									}
								}, 4000);
							} else {
								FragmentViewContainer.mngfarg.replaceFragment(1);
								FragmentViewContainer.mngfarg.replaceFragment(1);
							}
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
					if (e.getMessage() != null)
						message = e.getMessage();
				}
				message.equalsIgnoreCase("Session has been expired.!!");
			}
			if (callIndex == 26) {
				try {
					JSONObject json = new JSONObject(result);
					JSONObject finalresponse = json.getJSONObject("response");

					String categorystatus = finalresponse.getString("status")
							.trim();
					if (categorystatus.trim().equals("1")) {
						Global.globalObj.getCategory2DArray(result);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (e.getMessage() != null)
						message = e.getMessage();
				}
				// Cleared after parsing even when it failed, so the busy flag never outlives a
				// finished call.
				Global.isInCategoryCall=false;
				pb.setVisibility(View.GONE);
			} else if (callIndex == 3) {
				try {
					JSONObject json = new JSONObject(result);
					JSONObject finalresponse = json.getJSONObject("response");

					String retailerstatus = finalresponse.getString("status")
							.trim();
					if (retailerstatus.trim().equals("1")) {
						Global.globalObj.setRetailerLogoInfo(result);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (e.getMessage() != null)
						message = e.getMessage();
				}
				// The autocomplete is rebuilt from whatever the holder already has, even when the
				// status was not 1 or parsing failed.
				if (Global.RetailerLogoHolder != null) {
					Object[] keys = Global.RetailerLogoHolder
							.keySet().toArray();
					// toArray with a String[] needs every RetailerLogoHolder key to be a String,
					// or an ArrayStoreException is thrown.
					String[] logoNames = Arrays.asList(keys).toArray(
							new String[keys.length]);
					AutoCompleteTextView tv = (AutoCompleteTextView) container
							.findViewById(R.id.textView2);
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(
							mContext, R.layout.singlecategory_text,
							R.id.item, logoNames); // adapter for logos
					tv.setAdapter(adapter);
				}
				Global.isInRetailerCall=false;
				pb.setVisibility(View.GONE);
			}
			
			
			if(callIndex==34)
			{
				try {
				JSONObject json = new JSONObject(result);
				JSONObject finalresponse = json.getJSONObject("response");
				String appReated = finalresponse.getString("appRatingUpdate").trim();
				// "Rated" only when the server confirms and the rating came from the inbox click;
				// any other answer gives "FALSE", and a parse error leaves both untouched.
				if(appReated.equals("1") && Inbox.isinboxclickingappReated)
				{
					Inbox.isinboxclickingappReated=false;
					Inbox.inboxappRating="Rated";
				}
				else
				{
					Inbox.inboxappRating="FALSE";
				}
				}
				catch(Exception e)
				{}
			}
			
			
			if (dialog != null)
				dialog.dismiss();
			super.onPostExecute(result);
		}
	}

	/**
	 * The cast to T is erased, so any Throwable, checked ones too, leaves unchanged without a
	 * throws clause; the return type only lets callers write "throw rethrow$(e)".
	 */
	private static <T extends Throwable> RuntimeException rethrow$(
			Throwable theThrowable) throws T {
		throw (T) theThrowable;
	}

	public class convertCurrency extends AsyncTask<Void, Void, String> {
		String newcurrency = "";
		Context mContext = null;

		convertCurrency(Context c) {
			mContext = c;
		}

		@Override
		protected void onPreExecute() {
			// Read on the UI thread, because views should only be read before the work moves off
			// it.
			newcurrency = ((TextView) container
					.findViewById(R.id.currency)).getText().toString();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... v) {
			String amountdoubleval="0.00";
			// Offline, only PRO users get a rate from the cached file; everyone else, and any
			// currency not found in it, gets "0.00".
			if (isAdded()) {
				SharedPreferences sPref = mContext
						.getSharedPreferences("Settings", getActivity().MODE_PRIVATE);
				defaultcurrency = sPref.getString("Default Currency", "USD");
				if(!Global.dc.isConnectingToInternet())
				{
					String plantype=sPref.getString("planType", "FREE");
					if(plantype.equals("PRO"))
					{	
						ArrayList<String> currencyarray=new ArrayList<String>();
						try {	
							String sdCardfolder_path =  Environment
									.getExternalStorageDirectory() + "/NumReceipt/cache/currencyconversion.txt";
							String line = null;
							BufferedReader reader = new BufferedReader(
									new FileReader(sdCardfolder_path));
							while ((line = reader.readLine()) != null) {
								currencyarray.add(line);
							}
							reader.close();
							// first line holds the last update time, the rest are CODE=rate entries
							for (int i=1;i<currencyarray.size();i++)
							{
								if(newcurrency.equals(currencyarray.get(i).split("=")[0]))
								{
									((TextView) layout.findViewById(R.id.currencyerror))
									.setText("You are in offline mode. Currency exchange value is last updated at "+currencyarray.get(0));
									amountdoubleval=currencyarray.get(i).split("=")[1];
									break;
								}
							}
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				else
				{
					amountdoubleval=currencyconvert(newcurrency, defaultcurrency);
				}
			}
			return amountdoubleval;
		}
		

	}

}
