package com.melleria.numr.scanreceipt;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Receipt inbox screen; InboxAdaptor builds the receipt rows and the date headers of the list.
public class Inbox extends ReceiptDetail
{
    /**
     * Receipts and date headers share this list; an item with a non-null headername is a header.
     */
    ArrayList<InboxItem>	mReceiptList = null;
	
    long 				starttime=0;
    
	ListView 		mInboxListView = null;
	Context  		mContext = null;
	boolean 		flag = false;
	boolean 		multichoicemode = false;
	boolean 		endReached = false;
	MemoryCache 	memoryCache = new MemoryCache();
	Date 			lastDate = null;
	SharedPreferences settings = null;
	
	/**
	 * Positions chosen in multi-choice mode; those rows get a highlighted centre view.
	 */
	ArrayList<Integer> selecteditems = new ArrayList<Integer>();
	/**
	 * Adapter over mReceiptList. Header items use inbox_row_header. Receipt rows use the
	 * uploading, try-again or normal layout according to upload_status. The uploading and
	 * try-again layouts are used only while the device is connecting to the internet.
	 */
	class InboxAdaptor extends BaseAdapter
	{
		@Override
		public boolean isEnabled(int position) {
			// In multi-choice mode only receipt rows are enabled, so header rows cannot be
			// selected. Outside that mode every row is clickable.
			if(multichoicemode)
			return mReceiptList.get(position).headername == null;
			else
				return true;
		}
		
		LayoutInflater 	minflater = null;
		Context			context = null;
		String 			lastheader = "null";
		int firstVisPos=0,lastVisPos=0;;
		
		public void setFirstVisiblePos(int firstVisPos){
			   this.firstVisPos = firstVisPos;
			  }

			  public void setLastVisiblePos(int lastVisPos){
			   this.lastVisPos= lastVisPos;
			  }
		
		InboxAdaptor(Context context){
			minflater = LayoutInflater.from(context); 
			this.context=context;
		}
		
		@Override
		public int getCount() {
		
			return mReceiptList.size();
		}

		public Object getItem(int position) {

			return mReceiptList.get(position);
		}

		public long getItemId(int position) {


			return position;
		}

		@Override
		public View getView(final int position, View arg1, ViewGroup arg2) {

			Log.e("","GETVIEW inb getview called");
			// Header items have a headername; receipt rows do not
			if(mReceiptList.get(position).headername==null)
			{
				String upload_status = mReceiptList.get(position).upload_status;
				
				if(upload_status.equals("loading") && Global.dc.isConnectingToInternet()){
					
					InboxUploadingViewHolder holderuploading = null;
					
					if(arg1 != null){
						try{
							// A recycled view may belong to another row type. Its tag then fails
							// the cast, and clearing arg1 forces a fresh inflate of this layout.
							arg1 = (View)(arg1);
							holderuploading = (InboxUploadingViewHolder)(arg1.getTag());
						}catch(Exception e){
							arg1 = null;
							holderuploading = null;
						}						
					}					
					
					if(arg1 == null)
					{
					    arg1 = minflater.inflate(R.layout.inbox_row_uploading, null);
						holderuploading = new InboxUploadingViewHolder();
						holderuploading.upload_indicator = arg1.findViewById(R.id.upload_indicator);					
						arg1.setTag(holderuploading);
					}
					
					if(mReceiptList.get(position).upload_status.equals("loading")){
						holderuploading.upload_indicator.setVisibility(View.VISIBLE);
						
						
						Context mContext = Inbox.this.mContext;
						SharedPreferences sharedPref = mContext.getSharedPreferences("Settings",
									MODE_PRIVATE);
						
						// The OCR message shows only for receipts noted "Uploaded from Mobile"
						// while the isplacesapi setting is on, which is its default.
						if(mReceiptList.get(position).notes.equals("Uploaded from Mobile") && sharedPref.getBoolean("isplacesapi",true))
						((TextView)holderuploading.upload_indicator.findViewById(R.id.upload_text)).setText("Uploading & digitizing printed texts (OCR).\n Please wait...");
						else
						((TextView)holderuploading.upload_indicator.findViewById(R.id.upload_text)).setText("Uploading...");
						
						// An upload starts only when neither a GPS fix nor another upload thread
						// is in progress, so rebinding this row does not launch a second one.
						if(!Global.isGPSInprogress && !Global.isThreadInprogress)
						{
							Global.startUploadPendingReceipt();
						}
						
						
						holderuploading.upload_indicator.findViewById(R.id.deleteicon).setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								File cacheDirectory= new File(Global.extStorageDirectory + "/"
										+ Global.APP_FOLDER + "/cache/PendingReceiptCache/");
								cacheDirectory.mkdirs();
								
								// The local id, when set, names the cached files instead of the
								// server id. The .jpg is removed only when no .txt exists for that
								// id.
								String id = mReceiptList.get(position).id; 
								
								if(mReceiptList.get(position).localid != null){
									id = mReceiptList.get(position).localid;
								}
								
								File file= new File(cacheDirectory, id.trim() + ".txt");
								if (file.exists()) {
									file.delete();
								} else {
									file = new File(cacheDirectory, id.trim() + ".jpg");
									if (file.exists()) {
										file.delete();
									}
								}
								
								
								// position is the one captured when the row was bound. Removing it
								// shifts every later item up by one before notifyDataSetChanged
								// rebinds them.
								mReceiptList.remove(position);								
								
								File pendingReceiptCacheDir = new File(Global.extStorageDirectory + "/"
										+ Global.APP_FOLDER + "/pendingreceipts/");
								
								file = new File(pendingReceiptCacheDir,id.trim() + ".txt");
								
								if (file.exists()) {
									file.delete();
								}
								notifyDataSetChanged();
							}
						});
					}
				}else if(upload_status.contains("tryagain") && Global.dc.isConnectingToInternet()){
					InboxTryagainViewHolder holdertryagain = null;
					
					if(arg1 != null){
						try{
							arg1 = (View)(arg1);
							holdertryagain = (InboxTryagainViewHolder)(arg1.getTag());
						}catch(Exception e){
							arg1 = null;
							holdertryagain = null;
						}						
					}					
					
					if(arg1 == null)
					{
					    arg1 = minflater.inflate(R.layout.inbox_row_tryagain, null);
						holdertryagain = new InboxTryagainViewHolder();
						holdertryagain.tryagain_indicator = arg1.findViewById(R.id.tryagain_indicator);					
						arg1.setTag(holdertryagain);
					}
					String errorMsg = mReceiptList.get(position).upload_status;
					// upload_status has the form "tryagain:<message>", so "tryagain:Timeout" shows
					// "Timeout".
					errorMsg = errorMsg.replace("tryagain:", "");
					((TextView)holdertryagain.tryagain_indicator.findViewById(R.id.retry_error_msg)).setText(errorMsg);
																	
					{
						holdertryagain.tryagain_indicator.setVisibility(View.VISIBLE);
						
						holdertryagain.tryagain_indicator.findViewById(R.id.tryagain).setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
								
								SharedPreferences settings = mContext.getSharedPreferences(
										"Settings", Context.MODE_PRIVATE);
								long mins = Calendar.getInstance().get(Calendar.MINUTE);
								long startime=settings.getLong("starttime", 0);
								// Both values are minute-of-hour readings (0 to 59). The retry
								// runs only when a start minute was stored (non-zero) and now
								// minus it is at most 35. For example, stored 20 and now 50 gives
								// 30 and retries; stored 5 and now 50 gives 45 and shows the
								// restart dialog.
								if(startime !=0&&(mins-startime)<=35){
					    		try{
									File cacheDirectory= new File(Global.extStorageDirectory + "/"
											+ Global.APP_FOLDER + "/cache/PendingReceiptCache/");
									cacheDirectory.mkdirs();
									
									String id = mReceiptList.get(position).id; 
									
									if(mReceiptList.get(position).localid != null){
										id = mReceiptList.get(position).localid;
									}
									
									File file= new File(cacheDirectory, id.trim() + ".txt");
									if (file.exists())
										file.delete();
									
									InboxItem inboxitem = mReceiptList.get(position);	
									// Drops one trailing comma, then treats the remaining commas
									// as decimal points, so "12,50," becomes "12.50". Text that
									// still fails Double.valueOf is sent as "0.0".
									String updatetax=StringUtils.removeEnd(inboxitem.tax, ",").replace(",", ".");
									String updatetotal=StringUtils.removeEnd(inboxitem.total,",").replace(",", ".");
									JSONObject json = new JSONObject();
									// receiptid is always present: empty for receipts with a
									// localid, the server id otherwise. A localid is sent under
									// both localid and testid.
									json.put("receiptid","");
									if (inboxitem.localid == null)
										json.put("receiptid", inboxitem.id);
									
									if (inboxitem.localid != null)
										json.put("localid", inboxitem.localid);

									if (inboxitem.localid != null)
										json.put("testid",inboxitem.localid);

									json.put("accountType", inboxitem.accounttype);
									json.put("currency",  inboxitem.currency);
									json.put("notes", inboxitem.notes);
									if(!inboxitem.receiptUrl.equals(""))
									json.put("receiptUrl",inboxitem.receiptUrl);
									json.put("latitude", "" + inboxitem.latitude);
									json.put("longitude", "" + inboxitem.longitude);
									
									// dfDate is shared, so the zone is switched to GMT only for
									// this one format and set back to the default right after.
									dfDate.setTimeZone(TimeZone.getTimeZone("GMT0"));
									json.put("receiptDate",dfDate.format(inboxitem.date));
									dfDate.setTimeZone(TimeZone.getDefault());
									
									json.put("userPID", MainActivity.sUserPID);
									json.put("paymentMode", inboxitem.paymentmode);
									
									try {
										
										json.put("tax", "" + Double.valueOf(updatetax));
									} catch (Exception ex) {
										json.put("tax", "" + String.valueOf(Double.valueOf("0"))); // setting it to 0 for string values
									}
									
									
									try {
										json.put("total", "" + Double.valueOf(updatetotal));
									} catch (Exception ex) {
										json.put("total", "" + String.valueOf(Double.valueOf("0"))); // setting it to 0 for string values
									}
									
									json.put("retailer", inboxitem.retailer);

									
									String receiptItemWS = inboxitem.category;
									// Order matters here. This first replacement already turns
									// "categoryID" into "CategoryID", so the third line is the one
									// that yields "CategoryId". For example,
									// {"categoryID":4,"category":"Food"} becomes
									// {"CategoryId":4,"Category":"Food"}.
									receiptItemWS = receiptItemWS.replaceAll("category", "Category");
									receiptItemWS = receiptItemWS.replaceAll("categoryID", "CategoryId");
									receiptItemWS = receiptItemWS.replaceAll("CategoryID", "CategoryId");
									
									JSONArray itemarray = new JSONArray(receiptItemWS);
									json.put("receiptitems", itemarray);
									String jsonstr = "receipt=" + json.toString();
									// The row leaves the list before the upload starts. The
									// payload is posted as a single form field: "receipt="
									// followed by the JSON text.
									mReceiptList.remove(position);
									notifyDataSetChanged();
									Log.e("","json to post"+jsonstr);
									ServerCall asynServerCall = new ServerCall();
									asynServerCall.setCallIndex(7,mContext);
									asynServerCall.execute(jsonstr);
							
							} catch (JSONException e) {
									ThrowableExtension.printStackTrace(e);
				
							}
								}else{
									// Session expired: ask the user to restart the app
									AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
									builder.setMessage("Session has been expired!!.Please restart the app.");
									
									builder.setPositiveButton("Restart Now", new DialogInterface.OnClickListener() {
										           public void onClick(DialogInterface dialog, int id) {
										        	   Calendar calendar= Calendar.getInstance();
										        	   
										        	   // Storing the current minute as the start makes the
										        	   // check above pass right after the restart. commit
										        	   // writes it before System.exit ends the process.
										        	   starttime=calendar.get(Calendar.MINUTE);
										        	   SharedPreferences settings = mContext.getSharedPreferences(
										        				"Settings", Context.MODE_PRIVATE);
										        	   settings.edit().putLong("starttime", starttime).commit();
																Intent intent = new Intent(mContext, MainActivity.class);
																	//Clear all activities and start new task
																	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
																	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
																startActivity(intent);
																System.exit(0);
															
														
										               }
										    });
									builder.setNegativeButton("Not now", new DialogInterface.OnClickListener() {
										           public void onClick(DialogInterface dialog, int id) {
										        	   dialog.dismiss();
										           }
										    });

									
									builder.setCancelable(false);
									builder.create().show();
									
								}
								
							}
						});
						
						holdertryagain.tryagain_indicator.findViewById(R.id.deleteit).setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								File cacheDirectory= new File(Global.extStorageDirectory + "/"
										+ Global.APP_FOLDER + "/cache/PendingReceiptCache/");
								cacheDirectory.mkdirs();
								
								String id = mReceiptList.get(position).id; 
								
								if(mReceiptList.get(position).localid != null){
									id = mReceiptList.get(position).localid;
								}
								
								File file= new File(cacheDirectory, id.trim() + ".txt");
								if (file.exists()) {
									file.delete();
								} else {
									file = new File(cacheDirectory, id.trim() + ".jpg");
									if (file.exists()) {
										file.delete();
									}
								}
								
								
								mReceiptList.remove(position);								
								
								notifyDataSetChanged();
							}
						});
						holdertryagain.tryagain_indicator.findViewById(R.id.editafter_fail).setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Reuses the list's item-click handling, as if the row itself had
								// been tapped.
								mInboxListView.performItemClick(mInboxListView, position, mInboxListView.getItemIdAtPosition(position));
								
							}
						});
						
					}
				}else{
					InboxRowViewHolder holder = null;
					
					if(arg1 != null){
						try{
							arg1 = (View)(arg1);
							holder = (InboxRowViewHolder)(arg1.getTag());
						}catch(Exception e){
							arg1 = null;
							holder = null;
						}						
					}					
					
					if(arg1 == null)
					{
					    arg1 = minflater.inflate(R.layout.inboxrow, null);
						holder = new InboxRowViewHolder();
						holder.inbox_bg = (LinearLayout) arg1.findViewById(R.id.inbox_bg);
						holder.date = (TextView)arg1.findViewById(R.id.textView4);
						holder.total = (TextView)arg1.findViewById(R.id.inbox_total);
						holder.retailer = (TextView)arg1.findViewById(R.id.inbox_retailer);
						holder.notes = (TextView)arg1.findViewById(R.id.notes);
						holder.note_layout = (LinearLayout) arg1.findViewById(R.id.note_layout);
						holder.accType = (TextView)arg1.findViewById(R.id.acc_type_txt);
						holder.retailerText = (TextView)arg1.findViewById(R.id.retailer_txt);
						holder.retailerProgress = (ProgressBar)arg1.findViewById(R.id.progressBar1);
						holder.receiptProgress = (ProgressBar)arg1.findViewById(R.id.progressBar2);
						holder.categoryProgress = (ProgressBar)arg1.findViewById(R.id.progressBar3);
						holder.retailerLogo = (ImageView)arg1.findViewById(R.id.imageView1);
						holder.receiptThumb = (ImageView)arg1.findViewById(R.id.imageView2);
						holder.categoryLogo = (ImageView)arg1.findViewById(R.id.category_image);
						holder.category_txt = (TextView) arg1.findViewById(R.id.category_text);
						holder.centreview = arg1.findViewById(R.id.centre_view);
						holder.inboxrow = arg1.findViewById(R.id.inbox_row);
						holder.statusicon = (ImageView) arg1.findViewById(R.id.status_icon);

						arg1.setTag(holder);
					}
					String[] mMonths = {"Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"}; 
					// Date.getYear counts from 1900 and getMonth from 0. For example, 5 March 2019
					// gives 119 and 2, shown as "5 Mar 2019".
					int year=mReceiptList.get(position).date.getYear() +1900;
					holder.date.setText(mReceiptList.get(position).date.getDate()+" "+mMonths[mReceiptList.get(position).date.getMonth()]+" "+year);
					if (mReceiptList.get(position).notes != null &&  !mReceiptList.get(position).notes.equals("")) {
						holder.note_layout.setVisibility(View.VISIBLE);
						holder.notes.setText(mReceiptList.get(position).notes);
					} else {
						holder.note_layout.setVisibility(View.GONE);
					}
					
					Context mContext = Inbox.this.mContext;
					SharedPreferences sharedPref = mContext.getSharedPreferences("Settings",
								MODE_PRIVATE);
					String roleName  = sharedPref.getString("RoleName","");
					// Status icons replace the account type only for the BUSINESSOWNER and
					// EMPLOYEE roles. Statuses are matched by prefix, so "Approved" shows
					// ic_approve.
					if(!roleName.equals("") && (roleName.equals("BUSINESSOWNER") || roleName.equals("EMPLOYEE")) ){
						String spstatus = mReceiptList.get(position).receiptStatus;
						if(spstatus.startsWith("App")){
							holder.statusicon.setImageResource(R.drawable.ic_approve);
						}else if(spstatus.startsWith("Rej")){
							holder.statusicon.setImageResource(R.drawable.ic_reject);
						}else if(spstatus.startsWith("Pend")){
							holder.statusicon.setImageResource(R.drawable.ic_pending);
						}else if(spstatus.startsWith("Cre")){
							holder.statusicon.setImageResource(R.drawable.ic_create);
						}else if(spstatus.startsWith("Revi")){
							holder.statusicon.setImageResource(R.drawable.ic_review);
						}
						holder.statusicon.setVisibility(View.VISIBLE);
						holder.accType.setVisibility(View.GONE);
					}else{
						holder.statusicon.setVisibility(View.GONE);
						holder.accType.setVisibility(View.VISIBLE);
					}
					
					holder.total.setText(Global.getCurrencySymbol(mReceiptList.get(position).currency) + Global.formatDouble(mReceiptList.get(position).total));
					holder.retailer.setText(mReceiptList.get(position).retailer);
					String retailerStr = holder.retailer.getText().toString();
					if (retailerStr.length() > 10){
						// Names longer than 10 characters are cut to 10 plus "...", so
						// "Supermarket Plus" becomes "Supermarke...".
						String shortRetailerStr = retailerStr.substring(0, Math.min(retailerStr.length(), 10)) + "...";
						holder.retailer.setText(shortRetailerStr);
					}
					
					if(getOrientatinInt() != 2){
					String mCatLogo = "No Logo";
	                String category = "";
	                int count = 0;
					if(mReceiptList.get(position).category != null){
		                  try {
		                      JSONArray mJsonCatArr = new JSONArray(mReceiptList.get(position).category);
		                      count = mJsonCatArr.length();
		                      if(mJsonCatArr.length() > 0){
		                    	  count = mJsonCatArr.length();
		                          mCatLogo = mJsonCatArr.getJSONObject(0).getString("categoryURL");
		                          // The JSON may hold the text "null"; it is treated like a
		                          // missing logo, and below like a missing category.
		                          if(mCatLogo.equals("null")){
		                        	  mCatLogo = "No Logo";
		                          }
		                          
		                          if(mCatLogo.equals("No Logo") || mCatLogo == null || mCatLogo.equals("")){
		                        	  category = mJsonCatArr.getJSONObject(0).getString("category");
			                         if(category.equals("null")){
			                        	 category="";
			                         }
			                     
		                          }
		                          
		                      }

		                  } catch (JSONException e) {
		                      ThrowableExtension.printStackTrace(e);
		                  }
					}
					if(count >= 1){
						holder.category_txt.setVisibility(View.INVISIBLE);
						holder.categoryLogo.setVisibility(View.VISIBLE);
						holder.categoryProgress.setVisibility(View.VISIBLE);
						if(!mCatLogo.equals("No Logo") && !mCatLogo.equals("")){
							
							if (Global.mBitmapHolder.containsKey(mCatLogo)) {
								
								if (Global.mBitmapHolder.get(mCatLogo) != null)
								{
									if(memoryCache.get(mCatLogo) == null)
									{
										if(!mCatLogo.contentEquals("No Logo") && BitmapFactory.decodeFile(Global.mBitmapHolder.get(mCatLogo)) != null)
										{
											memoryCache.put(mCatLogo,BitmapFactory
												.decodeFile(Global.mBitmapHolder
														.get(mCatLogo)));
										}
										
									}
									
	
									holder.categoryLogo.setImageBitmap(memoryCache.get(mCatLogo));
									holder.categoryProgress.setVisibility(View.INVISIBLE);
									holder.categoryLogo.setVisibility(View.VISIBLE);
								}
	
							} else {
	
								String filepath = Global.chkFileAvailability(
										mCatLogo, "Logos");
								// A key mapped to null marks a logo whose lookup or download has
								// started. Later binds of the same logo then take the containsKey
								// branch and start no second download. The file path replaces null
								// once it is known.
								Global.mBitmapHolder.put(mCatLogo, null);
	
								if (filepath != null) {
									Global.mBitmapHolder.put(mCatLogo, filepath);
									com.melleria.numr.scanreceipt.DownloadImage obj = new com.melleria.numr.scanreceipt.DownloadImage();
									obj.setCallIndex(3);
									obj.setImageView(holder.categoryLogo);
									obj.setProgressBar(holder.categoryProgress);
									// The file is already on disk, so onPostExecute is called
									// directly on this thread to show it without a background
									// download.
									obj.onPostExecute(mCatLogo);
	
								} else {
									com.melleria.numr.scanreceipt.DownloadImage obj = new com.melleria.numr.scanreceipt.DownloadImage();
									obj.setCallIndex(3);
									obj.setProgressBar(holder.categoryProgress);
									obj.setImageView(holder.categoryLogo);
									obj.execute(mCatLogo);
	
								}
	
							}							
						}else{
							// No logo: show the first letter of the category (after "::" if present)
							String firstCat = null;
							if(category.length() > 0){
								if(category.contains("::"))
									firstCat = category.substring(category.indexOf("::")+2,category.indexOf("::")+3);
								else
									firstCat = category.substring(0,1);

							}
							holder.category_txt.setVisibility(View.VISIBLE);
							if(firstCat != null)
								holder.category_txt.setText(firstCat);
							holder.categoryLogo.setVisibility(View.INVISIBLE);
							holder.categoryProgress.setVisibility(View.INVISIBLE);
						}
					}else{
						holder.categoryLogo.setVisibility(View.INVISIBLE);
						holder.categoryProgress.setVisibility(View.INVISIBLE);
					}
					}else{
						holder.categoryLogo.setVisibility(View.INVISIBLE);
						holder.categoryProgress.setVisibility(View.INVISIBLE);
					}
					
					if(getOrientatinInt() == 2){
						holder.accType.setVisibility(View.INVISIBLE);

					}else{
					
						holder.accType.setText(mReceiptList.get(position).accounttype);
					}
					
					
					
					holder.receiptThumb.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							String receiptUrl = mReceiptList.get(position).receiptUrl;
							if (receiptUrl != null) {
								receiptUrl = receiptUrl.trim();
								
								// Opens the full-size image only for a non-empty URL that does not
								// contain the text "null". The toast shows only when the URL is
								// null.
								if ((receiptUrl != null) && (!receiptUrl.contains("null")) && (!receiptUrl.equals(""))) {
									Intent imagefull = new Intent(mContext, FullScreenImage.class);
									imagefull.putExtra("receiptUrl", receiptUrl);
									startActivity(imagefull);
								}
							} else {
								Toast toast = Toast.makeText(mContext,
										"Error occured while opening the receipt please try again later", Toast.LENGTH_LONG);
								toast.show();
							}
						}
					});
					
					try{
					String retailer = mReceiptList.get(position).retailer;
					String ret_logo_url = Global.getRetailerLogo(retailer).trim();
					holder.retailerText.setVisibility(View.VISIBLE);
					
					if (Global.mBitmapHolder.containsKey(ret_logo_url)) {
						
						holder.retailerLogo.setVisibility(View.VISIBLE);
						holder.retailerText.setVisibility(View.INVISIBLE);
						if (Global.mBitmapHolder.get(ret_logo_url) != null) {
							// Decoded bitmaps are kept in memoryCache under the same key, so later
							// binds reuse them without reading the file again.
							if(memoryCache.get(ret_logo_url) == null)
							{
								memoryCache.put(ret_logo_url,BitmapFactory.decodeFile(Global.mBitmapHolder.get(ret_logo_url)));
								
							}
							
							holder.retailerLogo.setImageBitmap(memoryCache.get(ret_logo_url));
							holder.retailerProgress.setVisibility(View.INVISIBLE);

						}
					} else {
						// Only http URLs and the "No Logo Blue" value go through the bitmap
						// caches. Any other value shows the retailer's initial instead.
						if (ret_logo_url.startsWith("http") || ret_logo_url.equals("No Logo Blue")) {
							holder.retailerLogo.setVisibility(View.VISIBLE);
							holder.retailerProgress.setVisibility(View.VISIBLE);
							holder.retailerText.setVisibility(View.INVISIBLE);

							String filepath = Global.chkFileAvailability(
									ret_logo_url, "Logos");
							Global.mBitmapHolder.put(ret_logo_url, null);

							if (filepath != null) {
								Global.mBitmapHolder.put(ret_logo_url, filepath);
								com.melleria.numr.scanreceipt.DownloadImage obj = new com.melleria.numr.scanreceipt.DownloadImage();
								obj.setCallIndex(3);
								obj.setImageView(holder.retailerLogo);
								obj.setProgressBar(holder.retailerProgress);
								obj.onPostExecute(ret_logo_url);

							} else {
								com.melleria.numr.scanreceipt.DownloadImage obj = new com.melleria.numr.scanreceipt.DownloadImage();
								obj.setCallIndex(3);
								obj.setImageView(holder.retailerLogo);
								obj.setProgressBar(holder.retailerProgress);
								obj.execute(ret_logo_url);
							}
						} else {
							// No logo: show the retailer's initial on a colour derived from its name
							holder.retailerLogo.setVisibility(View.INVISIBLE);
							holder.retailerProgress.setVisibility(View.INVISIBLE);
							// Masks the hash to 24 bits and prefixes an opaque alpha, so each name
							// always gets the same colour. For example, a hash of 0x12345678 gives
							// "#FF345678".
							final String storeColor = '#'
									+ String.format("FF%06X",
											(0xFFFFFF & retailer.hashCode()));
							holder.retailerText.setBackgroundColor(Color
									.parseColor(storeColor));
							holder.retailerText.setText(Character
									.toString(retailer.toUpperCase().charAt(0)));

							
						}
					}

					// The query string is dropped before taking the extension after the last dot,
					// so ".../r1.PDF?sig=x" gives "PDF". Without a dot the thumbnail is treated as
					// "jpg".
					String url = mReceiptList.get(position).thumbURL.split("\\?")[0];
					
					String thumbimgurl = Inbox.getReceiptThumbUrl(url);
					
					String extn="jpg";
					if (url != null && url.length() > 0 && url.lastIndexOf('.') != -1){
						extn = url.substring(url.lastIndexOf('.') + 1);
					}
					
					if(extn.equals("doc") || extn.equals("DOC") || extn.equals("DOCX") || extn.equals("docx")){
						
						holder.receiptThumb.setImageResource(R.drawable.wordicon);
						holder.receiptProgress.setVisibility(View.INVISIBLE);
						
					}else if(extn.equals("pdf") || extn.equals("PDF")){
					
						holder.receiptThumb.setImageResource(R.drawable.pdf_icon);
						holder.receiptProgress.setVisibility(View.INVISIBLE);
						
					}else{
						
						// A path under pendingreceipts is never downloaded; it is shown only once
						// the local file exists.
						if(new File(thumbimgurl).exists() || thumbimgurl.contains("pendingreceipts"))
						{
							File f = new File(thumbimgurl);
							if(f.exists())
							{
								Global.mBitmapHolder.put(thumbimgurl, thumbimgurl);
	
								holder.receiptThumb.setImageBitmap(BitmapFactory.decodeFile(thumbimgurl));
	
								holder.receiptProgress.setVisibility(View.INVISIBLE);
							}
						}else{
							if (Global.mBitmapHolder.containsKey(thumbimgurl)) {
								
								if (Global.mBitmapHolder.get(thumbimgurl) != null) {
									if(memoryCache.get(thumbimgurl) == null)
									{
										memoryCache.put(thumbimgurl,BitmapFactory.decodeFile(Global.mBitmapHolder.get(thumbimgurl)));
									}
									holder.receiptThumb.setImageBitmap(memoryCache.get(thumbimgurl));
									holder.receiptProgress.setVisibility(View.INVISIBLE);
								}

							} else {

								String filepath = Global.chkFileAvailability(thumbimgurl, "Thumnail");
								Global.mBitmapHolder.put(thumbimgurl, null);

								if (filepath != null) {
									Global.mBitmapHolder.put(thumbimgurl, filepath);
									com.melleria.numr.scanreceipt.DownloadImage obj = new com.melleria.numr.scanreceipt.DownloadImage();
									obj.setCallIndex(-1);
									obj.setImageView(holder.receiptThumb);
									obj.setProgressBar(holder.receiptProgress);
									obj.onPostExecute(thumbimgurl);

								} else {
									com.melleria.numr.scanreceipt.DownloadImage obj = new com.melleria.numr.scanreceipt.DownloadImage();
									obj.setCallIndex(-1);
									obj.setImageView(holder.receiptThumb);
									obj.setProgressBar(holder.receiptProgress);
									obj.execute(thumbimgurl);

								}
							}
						}}
					} catch (OutOfMemoryError e) {
						// Dropping both caches frees the decoded bitmaps. Later binds find no key
						// and load each image again.
						Global.mBitmapHolder.clear();
						memoryCache.clear();
					}

					
					// flag flips on every receipt-row bind, so the two shades alternate in the
					// order getView is called, which need not match position order.
					flag = !flag;
					
					if (flag) {
						holder.inbox_bg.setBackgroundColor(Color.parseColor("#dde2e6")); 
					} else {
						holder.inbox_bg.setBackgroundColor(Color.parseColor("#efeff4")); 
					}

					
					if(selecteditems.contains(new Integer(position)))
						holder.centreview.setBackgroundColor(Color.parseColor("#9AC0CD"));
					else
						holder.centreview.setBackgroundColor(Color.TRANSPARENT);

				}
			}			
			else
			{
				final InboxHeaderViewHolder holder;
				InboxHeaderViewHolder holderheader = null;
				
				if(arg1 != null){
					try{
						arg1 = (View)(arg1);
						holderheader = (InboxHeaderViewHolder)(arg1.getTag());
					}catch(Exception e){
						arg1 = null;
						holderheader = null;
					}						
				}					
				
				if(arg1 == null)
				{
					 arg1 = minflater.inflate(R.layout.inbox_row_header, null);
					 holderheader = new InboxHeaderViewHolder();
					holderheader.headertext = (TextView) arg1.findViewById(R.id.headertext);
					holderheader.headercount = (TextView) arg1.findViewById(R.id.headercount);
				 holderheader.headertotal = (TextView) arg1.findViewById(R.id.headertotal);
				 holderheader.linear_row=(LinearLayout)arg1.findViewById(R.id.linear_row);
				 holderheader.view_row=(LinearLayout)arg1.findViewById(R.id.view_row);
					arg1.setTag(holderheader);
				}
				holder =holderheader;
				
				
				
				String[] shortDays = {getResources().getString(R.string.today),getResources().getString(R.string.yesterday), 
						"1 "+ getResources().getString(R.string.weekago), "2 "+  getResources().getString(R.string.weekago),"3 "+  getResources().getString(R.string.weekago),
						"4 "+  getResources().getString(R.string.weekago), "5 "+  getResources().getString(R.string.weekago), "Sunday","Monday","Tuesday","Wednesday",
						"Thursday","Friday","Saturday",}; 
				
				float density  = getContext().getResources().getDisplayMetrics().density; 
				
				if(lastDate != null){
					
					
					// Until lastDate is set, headers show only their name. After that, the count
					// shows when the item's enddate is not before lastDate, or when the item has a
					// total and endReached is set.
					if((mReceiptList.get(position).count != null && mReceiptList.get(position).enddate.compareTo(lastDate) >= 0)
							|| (mReceiptList.get(position).total != null && endReached)){
				 
						holder.headertext.setText(mReceiptList.get(position).headername );
						if(mReceiptList.get(position).count!=null){
						holder.headercount.setText((new StringBuilder().append("(").append(mReceiptList.get(position).count).append(")")));
						}else{
							holder.headercount.setText("");
						}
				holder.headertext.setBackgroundResource(0);
				holder.headercount.setBackgroundResource(0);
				holder.headertext.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
				holder.headercount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
				holder.headertext.setHeight(13);
				holder.headercount.setHeight(13);
				// Names in shortDays (today, yesterday, the weeks-ago labels and weekday names)
				// use 14sp text and a height of 13. Any other header uses 16sp and 28.
				if(contains(shortDays, mReceiptList.get(position).headername))
						{
							holder.headertext.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
							holder.headercount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
							holder.headertotal.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
							holder.headertext.setHeight(13);
							holder.headercount.setHeight(13);
						}
				else if(!contains(shortDays, mReceiptList.get(position).headername))
				{
					
							holder.headertext.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
							holder.headercount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
							holder.headertotal.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
							holder.headertext.setHeight(28);
							holder.headercount.setHeight(28);
				}
				else
				{
					holder.headertext.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
					holder.headercount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
					holder.headertotal.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
					holder.headertext.setHeight(13);
					holder.headercount.setHeight(13);
					holder.headertext.setBackgroundResource(0);
					holder.headercount.setBackgroundResource(0);
				}
			}else
			{
				
				holder.headertext.setText(mReceiptList.get(position).headername );
				holder.headercount.setText("");
				holder.headertext.setBackgroundResource(0);
				holder.headercount.setBackgroundResource(0);
				holder.headertext.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
				holder.headercount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
				holder.headertotal.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
				holder.headertext.setHeight(13);
				holder.headercount.setHeight(13);
				if(contains(shortDays, mReceiptList.get(position).headername))
						{
							holder.headertext.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
							holder.headercount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
							holder.headertotal.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
							holder.headertext.setHeight(13);
							holder.headercount.setHeight(13);
						}
				else if(!contains(shortDays, mReceiptList.get(position).headername))
				{
							holder.headertext.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
							holder.headercount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
							holder.headertotal.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
							holder.headertext.setHeight(28);
							holder.headercount.setHeight(28);
				}
				else
				{
					holder.headertext.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
					holder.headercount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
					holder.headertotal.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
					holder.headertext.setHeight(13);
					holder.headercount.setHeight(13);
					holder.headertext.setBackgroundResource(0);
					holder.headercount.setBackgroundResource(0);
				}
			}
					
					
					
			if((mReceiptList.get(position).total != null && endReached) || (mReceiptList.get(position).total != null && mReceiptList.get(position).enddate.compareTo(lastDate) >= 0)){
					
					// Header totals use the "Default Currency" setting, falling back to USD, not
					// the currency of each receipt.
					holder.headertotal.setText(Global.getCurrencySymbol(settings.getString("Default Currency", "USD")) + Global.formatDouble(mReceiptList.get(position).total));
					holder.headertotal.setBackgroundResource(0);
					
				}else{
					
					holder.headertotal.setText("");
					holder.headertotal.setBackgroundResource(0);
				}
				}
			
			}
			
			return arg1;
		}

	}
	class InboxRowViewHolder
	{
		LinearLayout inbox_bg;
		TextView notes;
		TextView total;
		TextView retailer;
		TextView retailerText;
		TextView date;
		TextView accType;
		TextView category_txt;
		View centreview;
		ImageView retailerLogo;
		ImageView receiptThumb;
		ImageView categoryLogo;
		ProgressBar retailerProgress;
		ProgressBar receiptProgress;
		ProgressBar categoryProgress;
		RelativeLayout errorlayout;
		LinearLayout note_layout;
		View inboxHeader;
		View inboxrow;
		ImageView statusicon;
	}
	
	class InboxHeaderViewHolder
	{
		TextView headertext;
		TextView headercount;
		TextView headertotal;
		LinearLayout view_row;
		LinearLayout linear_row;
	}
	
	class InboxUploadingViewHolder
	{
		View upload_indicator;
		
	}
	
	class InboxTryagainViewHolder
	{
		View tryagain_indicator;
		
	}
	

}
