package com.melleria.numr.scanreceipt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import com.melleria.numr.dropbox.DBRoulette;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceiptDetailCrop {
	
	ListView list = null;
	String[][] items = null;	
	MyAdaptor adaptor = null;
	/**
	 * One row in the category popup list, either a parent category or one of its children.
	 */
	class CategoryOption {
	
		String category;
		boolean isParent = false;
		boolean isExpanded = false;
		int parentimage = R.drawable.arrow_right_black;
		int childimage = android.R.drawable.radiobutton_off_background;
	}
	ArrayList<CategoryOption> al = null;
	ArrayList<CategoryOption> categoryitemal = null;
	
	AlertDialog mCategoryPopUpDialog=null; 
	int loadcount = 0;
	String receiptimageSDcardpath = "";
	View container = null;
	Context mcontext = null;

	 public class AddCategory extends AsyncTask<String, Void, String> {
			
			Context m_context;
			String finalCategoryID = "";
			android.app.ProgressDialog dialog = null;
			View CategoryView;
			void setCategoryView(View cview) {
				
				CategoryView = cview;
			}
			AddCategory(Context context) {
				m_context = context;
			}
			
			@Override
			protected void onPreExecute() {
				
				dialog = android.app.ProgressDialog.show(mcontext, "", "Please wait..", true);
				dialog.show();
				super.onPreExecute();
			}
			@Override
			protected String doInBackground(String... args) {
				
				String response="";
				
				int callIndex = 27;
				// Sends finalcategory from the enclosing class; the task's execute arguments are
				// not used.
				String params = "category="+URLEncoder.encode(finalcategory)+"&userPID="+MainActivity.sUserPID;
				response = Global.makeServerCallJsonResponse(callIndex, params);
				JSONObject res;
				try {
					res = new JSONObject(response).getJSONObject("response");
					String status = res.getString("savecategorystatus").trim();
					if (status.equals("1")) {
						
						finalCategoryID = res.getString("categoryID").trim();
						
						String result = res.getString("newCategoryList");
						
						// Refreshes the same cache file that ServerCall call 26 loads from, so the
						// new category is seen without another fetch.
						Global.writeFile(result, "cache", "callindex"+26);
						
						
						try {
									
							Global.globalObj.getCategory2DArray(result);
												
						} catch (Exception e) {
							e.printStackTrace();
								}
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				return response;
			}
			
			@Override
			protected void onPostExecute(String response) {
				
				String message = "";
				try {
					JSONObject res = new JSONObject(response).getJSONObject("response");
					if(res.has("message"))
					 message = res.getString("message");
					
					String status = res.getString("savecategorystatus").trim();
					if (status.equals("1")) {
						// CategoryView is either the receipt's category field or a single table
						// row. Setting the receipt category also pushes it to every item row.
						if (CategoryView.findViewById(R.id.category)!=null) {
														
							// A name containing "::" is treated as a subcategory.
							if (finalcategory.contains("::"))
								message = "New sub category is created successfully!!";
							else
								message = "New category is created successfully!!";
							
							((TextView) CategoryView.findViewById(R.id.category)).setText(finalcategory);
							((TextView) CategoryView.findViewById(R.id.categoryid)).setText(finalCategoryID);
							
							LinearLayout tablerlayout = (LinearLayout) container.findViewById(R.id.tablerlayout);
							if (tablerlayout!=null) {	
								
								// The first and last children of the table are not item rows, so
								// only children 1..count-2 are updated. For example, 5 children
								// means rows 1 to 3 get the new category.
								int totalrows = tablerlayout.getChildCount()-2;
								for (int iii=1; iii<=totalrows; iii++) {
									// set category in items of table too
									TextView categoryview = (TextView) tablerlayout.getChildAt(iii).findViewById(R.id.categoryedittextintable);
									if (categoryview!=null) {
										categoryview.setText(finalcategory);
										((TextView) tablerlayout.getChildAt(iii).findViewById(R.id.categoryedittextintableID)).setText(finalCategoryID);
									}
								}
							}
						}
						if (CategoryView.findViewById(R.id.categoryedittextintable)!=null) {
														
							((TextView) CategoryView.findViewById(R.id.categoryedittextintable)).setText(finalcategory);
							((TextView) CategoryView.findViewById(R.id.categoryedittextintableID)).setText(finalCategoryID);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				for (int showmessage = 0	; showmessage < 2; showmessage++) {
					Toast.makeText(mcontext, message, Toast.LENGTH_LONG).show();	
				}
				
				if (dialog!=null) {
					dialog.dismiss();
				}
			}
		}
		String finalcategory = "";
		public class CategorySearch extends AsyncTask<String, Void, String> {
			
			int positiontoscroll=0;
			String argstr = "null";
			@Override
			protected String doInBackground(String... arg) {
				
				argstr = arg[0];
				
				categoryitemal = new ArrayList<CategoryOption>();
				
				for (int i =0; i< items.length; i++) {
					
					boolean categoryfound = false;
					// Entries are lowercased and trimmed before matching but argstr is not, so the
					// caller must pass lowercase text. An empty argstr matches every entry.
					if (items[i][0].toLowerCase().trim().contains(argstr))
						categoryfound = true;
					
					for (int j =1; j< items[i].length; j++) {
						
						if (items[i][j].toLowerCase().trim().contains(argstr)) {
							
							categoryfound = true;
						}
					}
					// A parent is listed when its own name or any of its children matches. Of its
					// children, only the matching ones are listed under it.
					if (categoryfound) {
						
						CategoryOption co = new CategoryOption();
						co.category = items[i][0];
						co.isParent = true;
						co.parentimage = R.drawable.arrow_right_black;
						categoryitemal.add(co);
						
						for (int j =1; j< items[i].length; j++) {
							
							if (items[i][j].toLowerCase().trim().contains(argstr )) {
								
								CategoryOption co1 = new CategoryOption();
								co1.category = items[i][j];
								co1.isParent = false;
								categoryitemal.add(co1);
							}						
						}
					}				
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(String result) {
				
				// The adapter's backing list is replaced only here on the UI thread.
				// doInBackground builds the results in the separate categoryitemal list.
				al.clear();
				al.addAll(categoryitemal);
				int index = 0;
				for (CategoryOption co1: al) {
										
					// Scroll target is the first entry containing the search text whose name lacks
					// "Other". If none qualifies, it stays 0.
					if (co1.category.toLowerCase().contains(argstr) && !co1.category.contains("Other")) {
						positiontoscroll = index;
						break;
					}
					index++;
				}
				
				mCategoryPopUpDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
				
				if (argstr.length()==0) {
					
					// An empty search leaves the positive button disabled, so a blank entry cannot
					// be confirmed.
					mCategoryPopUpDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);	
				}
				
				adaptor.notifyDataSetChanged();
				list.setSelection(positiontoscroll);
				
				// Relies on layout having been assigned before the search finishes.
				EditText searhboxedittext = (EditText) layout.findViewById(R.id.editText1);
				InputMethodManager imm = (InputMethodManager) mcontext.getSystemService(Context.INPUT_METHOD_SERVICE);
	            if(imm != null){
	                imm.hideSoftInputFromWindow(searhboxedittext.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	            }
				
	            showQuickAccessCategories(Global.readFile("cache", "callindex"+57), argstr);
				
				super.onPostExecute(result);
			}
		}

		private class DownloadImage extends AsyncTask<String, Void, String> {

			int callIndex = -1;
			public void setCallIndex(int i) {
				callIndex = i;
			}		
			@Override
			protected void onPreExecute() {
				
				// Counts started image loads; this class never decrements it.
				loadcount++;
				
				
				super.onPreExecute();
			}
			
			@Override
			protected String doInBackground(String... param) {				
				
				// Call index 3 stores images under "Logos"; any other index uses "Thumnail". The
				// bitmap is kept in Global.mBitmapHolder under the original string key.
				if (param[0].equals("No Logo Blue") && callIndex==3) {
					
					Bitmap b = BitmapFactory.decodeResource(mcontext.getResources(), R.drawable.no_logo_blue);
					Global.mBitmapHolder.put(param[0], Global.saveImage(b, param[0], "Logos", false));
				} else {
					if (param[0].equals("No Receipt") && callIndex==-1) {
						
						Bitmap b = BitmapFactory.decodeResource(mcontext.getResources(), R.drawable.no_receipt);
						Global.mBitmapHolder.put(param[0], Global.saveImage(b, param[0], "Thumnail", false));
												
						
					} else if (!param[0].startsWith("http") && callIndex==3) {
						
						Bitmap bmp =  Global.drawRetailerThumb(param[0]);
						if (bmp!=null)
							Global.mBitmapHolder.put(param[0], Global.saveImage(bmp, param[0], "Logos", true));
						
					} else {
						
						Bitmap newbitmp;					
													
						try {
							newbitmp = Global.getBitMapFromUrl(param[0]);
							if (newbitmp!=null) {						
								
								if (callIndex==3)
									Global.mBitmapHolder.put(param[0], Global.saveImage(newbitmp, param[0], "Logos", false));
								else 
									Global.mBitmapHolder.put(param[0], Global.saveImage(newbitmp, param[0], "Thumnail", false));
							} else {
								
								if (callIndex==3) {
									
									Bitmap b = BitmapFactory.decodeResource(mcontext.getResources(), R.drawable.no_logo_blue);
									Global.mBitmapHolder.put(param[0], Global.saveImage(b, param[0], "Logos", true));
								} else {
									
									Bitmap b = BitmapFactory.decodeResource(mcontext.getResources(), R.drawable.no_thumnail);
									Global.mBitmapHolder.put(param[0], Global.saveImage(b, param[0], "Thumnail", true));
								}												
							}
						} catch (MalformedURLException e) {
							
							if (callIndex==3) {
								
								Bitmap b = BitmapFactory.decodeResource(mcontext.getResources(), R.drawable.no_logo_blue);
								Global.mBitmapHolder.put(param[0], Global.saveImage(b, param[0], "Logos", true));
							} else {
								
								Bitmap b = BitmapFactory.decodeResource(mcontext.getResources(), R.drawable.no_receipt);
								Global.mBitmapHolder.put(param[0], Global.saveImage(b, param[0], "Thumnail", true));
							}
							e.printStackTrace();
						} 
						catch (Exception e) {
							
							if (callIndex==3) {
								try {
								Bitmap b = BitmapFactory.decodeResource(mcontext.getResources(), R.drawable.no_logo_blue);
								Global.mBitmapHolder.put(param[0], Global.saveImage(b, param[0], "Logos", true));
								} catch (Exception g) {
									
									g.printStackTrace();
								}
							} else {
								
								Bitmap b = BitmapFactory.decodeResource(mcontext.getResources(), R.drawable.no_thumnail);
								Global.mBitmapHolder.put(param[0], Global.saveImage(b, param[0], "Thumnail", true));
							}
							e.printStackTrace();
						}					
					}
				}
						

				return param[0];
			}

			@Override
			protected void onPostExecute(String bmp) {
				
				// Redraws the list so rows can pick up the image now in mBitmapHolder.
				adaptor.notifyDataSetChanged();
				super.onPostExecute(bmp);
			}
		}

		public class ServerCall extends AsyncTask<String, Void, String> {
			
			android.app.ProgressDialog dialog = null;
			int callIndex = -1;
			Context mContext = null;
			public void setCallIndex(int i, Context context) {
				callIndex = i;
				mContext = context;
			}
			@Override
			protected void onPreExecute() {
				
				if (callIndex==7) {
					
					SharedPreferences pref = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE); 
					if (!DBRoulette.mLoggedIn) {
						
						// The settings value defaults to "Dropbox". When backup targets Dropbox
						// but no session exists, the image path is cleared so the receipt is saved
						// without it.
						if (pref.getString("Auto BackUp", "Dropbox").toLowerCase().equals("dropbox") || ReceiptDetail.freeuserselectedautobackup) {
							
							if (!receiptimageSDcardpath.equals("")) {
								
								Toast.makeText(mContext, "Dropbox connection is not established. Receipt will NOT be uploaded to Dropbox!!", Toast.LENGTH_LONG).show();
								receiptimageSDcardpath="";
							}
						}
					}
					dialog = android.app.ProgressDialog.show(mContext, "", "Please wait..", true);
					dialog.show();
				}
				// These flags mark a category or retailer fetch as in progress. onPostExecute
				// clears them whether or not parsing succeeds.
				if (callIndex==26||callIndex==3) {
					
					if (callIndex==26)
						Global.isInCategoryCall = true;
					
					if (callIndex==3)
						Global.isInRetailerCall = true;
				}
				super.onPreExecute();
			}
			@Override
			protected String doInBackground(String... arg) {				
				
				String response="";
				
				try {
					
					response = Global.makeServerCallJsonResponse(callIndex, arg[0]);	
					
				} catch (Exception e) {
					
					// On failure the exception text becomes the response. It then fails JSON
					// parsing in onPostExecute and ends up as the message.
					if (e.getMessage()!=null)					
						response = e.getMessage();					
					e.printStackTrace();
				}
				
				return response;
			}
			
			@Override
			protected void onPostExecute(String response) {
				
				String message = "";
				
				if (callIndex == 7) {
					
					((Button)container.findViewById(R.id.save)).setEnabled(true);
					
					try {
						
						JSONObject res = new JSONObject(response).getJSONObject("response");						
						if(res.has("message"))
							message = res.getString("message");
						
						if (res.has("savereceiptstatus")) {
							Settings.updatedashboardchart = true;
							
							String status = res.getString("savereceiptstatus").trim();
							// Status 1 and 3 both count as saved. For 3, the toast says the
							// receipt is held on the SD card until it can be uploaded.
							if (status.equals("1")||status.equals("3")) {
								
								if (status.equals("3")) {
									for (int showmessage=0;showmessage<=2;showmessage++)
										Toast.makeText(mContext, "Receipt is saved in your SD card. It will be uploaded, after internet connection is established.", Toast.LENGTH_LONG).show();
								}
								
								// Marks the inbox, report and gallery as changed before switching
								// fragments.
								Global.isInboxContentChanged = true;
								Global.isReportContentChanged = true;
								Global.isGalleryContentChanged = true;
								
								FragmentViewContainer.mngfarg.replaceFragment(2);
							}
						}
						
					} catch (Exception e) {
						
						e.printStackTrace();
						
						if (e.getMessage()!=null)					
							message = e.getMessage();	

					}
					message.equalsIgnoreCase("Session has been expired.!!");
					
				}
				if (callIndex == 26) {
										
					try {
						
						JSONObject res = new JSONObject(response).getJSONObject("response");
						String status = res.getString("status").trim();						
						if (status.equals("1")) {
							
							Global.globalObj.getCategory2DArray(response);							
						}					
						
					} catch (Exception e) {
						
						e.printStackTrace();
						if (e.getMessage()!=null)					
							message = e.getMessage();
						
					}
					Global.isInCategoryCall = false;
				}
				else if (callIndex==3) {
					
					try {
						
						JSONObject res = new JSONObject(response).getJSONObject("response");
						String status = res.getString("status").trim();						
						if (status.equals("1")) {
							
							Global.globalObj.setRetailerLogoInfo(response);
						}					
						
					} catch (Exception e) {
						
						e.printStackTrace();
						if (e.getMessage()!=null)					
							message = e.getMessage();
						
					}
					Global.isInRetailerCall = false;
				}
				if (callIndex == 34) {
					
					
					try {
						
						JSONObject res = new JSONObject(response).getJSONObject("response");
						String status = res.getString("appRatingUpdate").trim();						
						// "Rated" is set only when the update succeeded and the inbox flag was
						// set. Any other parsed reply sets "FALSE". A parse failure leaves both
						// values unchanged.
						if (status.equals("1") && Inbox.isinboxclickingappReated) {
							
							Inbox.isinboxclickingappReated = false;
							Inbox.inboxappRating = "Rated";
						}	
						else {
							
							Inbox.inboxappRating = "FALSE";
						}
						
					} catch (Exception e) {
					}
					
				}
				
				super.onPostExecute(response);
			}
		}
		
		View layout;
}
