/*
 * Provides income-entry pickers that act on views inside the container passed to onCreateView:
 * single-choice dialogs for currency and recurrence, and a click listener that opens a searchable
 * two-level category chooser. Category data comes from the shared Global table, which is filled
 * from a cached JSON reply or, when there is no cache and the device is online, from the network.
 * MyAdaptor draws the shared list al as parent and child rows, finds logo files through
 * Global.mBitmapHolder and starts DownloadImage tasks; each finished task refreshes the adaptor.
 * IncomeCategorySearch filters the table off the main thread and then replaces the contents of al.
 * The currency and recurrence setup methods need onCreateView to have stored the container first.
 */
package com.melleria.numr.income;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.melleria.numr.scanreceipt.ConnectionDetector;
import com.melleria.numr.scanreceipt.Global;
import com.melleria.numr.scanreceipt.MemoryCache;
import com.melleria.numr.scanreceipt.R;

import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONObject;

public class IncomeDetails extends Fragment{
	Calendar startCalender = null;
	static final int DATE_TIME_DIALOG_ID = 999;
	private ViewSwitcher switcher;
	  TimePicker TPic;
	  DatePicker DPic;
	  Button ShowDatePicker,ShowTimePicker,Set,Cancel,ReSet;
	  int mYear1 = 0;
	    int  mMonth1 = 0,mDay1 = 0;
	TextView Date;
	AlertDialog mCategoryPopUpDialog = null;
	int mYear, mMonth, mDay;
	ListView list = null;
	View layout = null;
	AlertDialog alert = null;
	/**
	 * Category table shared by the dialog, adaptor and search: one row per parent, element 0 is
	 * the parent entry and elements 1 onward are its children, each formatted as "name=path~id".
	 */
	String items[][] = null;
	AlertDialog.Builder builder;
	AlertDialog.Builder dialog;
	View.OnClickListener ocl = null;
	
	//For Date, Time 
	Calendar c = Calendar.getInstance(); 
	/**
	 * Pattern letter kk gives hours 1 to 24, so midnight prints as 24 rather than 00.
	 */
	SimpleDateFormat dfDate = new SimpleDateFormat("dd-MMM-yyyy kk:mm");
	
	/**
	 * Incremented in DownloadImage.onPreExecute each time a task starts.
	 */
	int loadcount = 0;
		
	MyAdaptor adaptor = null;
	
	// Memory Cache Object 
	MemoryCache memoryCache = new MemoryCache();
	
	/**
	 * Rows currently shown by MyAdaptor. getCount reads this field on every call, so replacing it
	 * or changing it in place changes the list after notifyDataSetChanged.
	 */
	ArrayList<CategoryOption> al = null;
	/**
	 * Filled by IncomeCategorySearch on its background thread and copied into al only in
	 * onPostExecute on the main thread.
	 */
	ArrayList<CategoryOption> categoryitemal = null; 
	/**
	 * One chooser row. category keeps the raw "name=path~id" entry, and isParent selects the
	 * parent or child layout in MyAdaptor and the walk-back logic in the item click handler.
	 */
	class CategoryOption  {
		String category=null;
		boolean isParent=false;
		boolean isExpanded=false;
		int parentimage = R.drawable.arrow_right_black;
		int childimage= android.R.drawable.radiobutton_off_background;
	} 
	//Container for main view
	ViewGroup container = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept so that the alert setup methods can look up the currency and recurrence views in
		// this group.
		this.container = container;
		// The base Fragment implementation returns null, so this fragment supplies no view of its
		// own.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	   /**
	    * Only attaches a click listener. The dialog is built anew on each tap, so it always
	    * preselects whatever currency is currently displayed.
	    */
	   public  void  showCurrencyAlert(final Context mContext)
	   {
		   //Set Currency setOnClickListener 		  
		   ( (LinearLayout) container.findViewById(R.id.currency_value)).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					final String[] items =Global.currencycodes;
					
					//Initialize Dialog
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setTitle("Currency");
					
					// indexOf gives -1 when the shown text matches no code, and a checked index of
					// -1 leaves no item selected.
					builder.setSingleChoiceItems(items,  Arrays.asList(items).indexOf(((TextView) container.findViewById(R.id.currency)).getText()),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int item) {
											//Assign Selected Item to Text view
											((TextView) container.findViewById(R.id.currency)).setText(items[item]);									
											dialog.dismiss();										
										}
									});
					builder.create().show();	
				}
			});
	   }
	   public  void  showRecurringAlert(final Context mContext)
	   {
		   //Set Recurring setOnClickListener 		  
		   ( (LinearLayout) container.findViewById(R.id.recurringlayout)).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Fixed labels. The recurring TextView must hold exactly one of these for it
					// to be preselected.
					final String[] items ={"None","Weekly","Biweekly","Monthly"};
					//Initialize Dialog
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setTitle("Recurring");
					
					builder.setSingleChoiceItems(items,  Arrays.asList(items).indexOf(((TextView) container.findViewById(R.id.recurring)).getText()),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int item) {
											//Assign Selected Item to Text view
											((TextView) container.findViewById(R.id.recurring)).setText(items[item]);									
											dialog.dismiss();										
										}
									});
					builder.create().show();	
				}
			});
	   }
	/**
	 * Builds the category listener into ocl without attaching it. Whoever attaches it must use a
	 * view that contains income_category, income_categoryid and income_categoryURL, because Set
	 * writes the result back through clickedView.
	 */
	public void setCategoryChoseAlert(final Context mContext)
	{
		//Adaptor For List View
				adaptor = new MyAdaptor(mContext);
				//Array List Initialization for BaseAdaptor
				al = new ArrayList<CategoryOption>();
				 ocl = new View.OnClickListener() {
					
					public void onClick(final View clickedView) {
						LayoutInflater vi = (LayoutInflater)mContext.getSystemService(
							      Context.LAYOUT_INFLATER_SERVICE);
						// A fresh list on every open discards rows left over from an earlier
						// search.
						al = new ArrayList<CategoryOption>();
						layout = vi.inflate(R.layout.category, null);
						
						//Loading Category List from cache or network
							if(Global.mIncomeCategoryItem==null)
							{
							String str = Global.readFile("cache", "callindex30");
							// An empty or literal "null" cache counts as missing and falls through
							// to the network path.
							if(str!=null && !str.equals("") && !str.equals("null"))
							{
								JSONObject jsonResponse=null;
								try {
									jsonResponse = new JSONObject(str);
									JSONObject response = jsonResponse.getJSONObject("response");
									String statusStr = response.getString("status").trim();	
								// Only status "1" fills the table. A parse error is printed and
								// leaves the table null, so the method returns at the check below
								// and no dialog opens.
								if(statusStr.equals("1"))							
									Global.getIncomeCategory2DArray(str);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}else
							{
								// The connection detector is created lazily on first use. When the
								// device is offline the table stays null and the tap does nothing.
								if(Global.dc==null)
									if(mContext!=null)
										Global.dc = new ConnectionDetector(mContext);
								if(Global.dc.isConnectingToInternet())				
									Global.parseIcomeCategory();
								}
							
							}
	
							items = Global.mIncomeCategoryItem;
							if(items == null)
								return;
				
					//inserting names into array list
					for( int i=0;i < items.length ;i++  )
					{
					
						CategoryOption mCategoryOption = new CategoryOption();
						mCategoryOption.category = items[i][0];
						mCategoryOption.isParent=true;
						al.add(mCategoryOption);
					}
					// Inserts the first parent's children right after it, so that group opens
					// already listed. Example: rows {A,a1,a2},{B,b1} first give [A,B]; a1 is
					// inserted at 1 and a2 at 2, giving [A,a1,a2,B].
					for( int i=1; i < items[0].length ;i++  )
					{
						
						CategoryOption mCategoryOption = new CategoryOption();
						mCategoryOption.category = items[0][i];
						if(mCategoryOption != null)
							mCategoryOption.isParent = false; 						
						
						al.add(i + 0,mCategoryOption);
					}
					
					//updating MyBaseAdaptor
					adaptor.notifyDataSetChanged();
					//Alert Category List  
			
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setView(layout);
					// Set accepts either "Parent" or "Parent::Child", matched against the name
					// part before "=". It writes to clickedView only when every named part exists
					// in the table.
					builder.setTitle("Choose Income Category")
					       .setPositiveButton("Set", new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					        	String s = ((EditText) layout.findViewById(R.id.editText1)).getText().toString().trim();
								if(!s.equals(""))
								{
									boolean isParentcorrect = false;
									boolean ischildcorrect  = false;
									String  childstr = null;
									if(s.contains("::"))
									{
										// Text after the first "::" becomes the child name and
										// text before it becomes the parent name, both trimmed.
										childstr = s.substring(s.indexOf("::") + 2).trim();
										s = s.substring(0, s.indexOf("::")).trim();
									}
									if(items != null)
									{	for(int i = 0; i < items.length; i++)
									{
										String mtemp = items[i][0].split("=")[0].trim();
										
										if(s.equals(mtemp))
										{
											isParentcorrect  = true;
										}
										// The child name is searched under every row, not only
										// under the matching parent. The search stops scanning
										// rows once a match is found.
										if(childstr!=null && !ischildcorrect)
										{
											for(int j = 1; j < items[i].length; j++)
											{
												String mtemp2 = items[i][j].split("=")[0].trim();
												if(childstr.equals(mtemp2))
												{	
													ischildcorrect = true;
												}
											}
										}
									}
									if((childstr!= null && (!isParentcorrect || !ischildcorrect)))
									{
										Toast.makeText(mContext, "Adding New Category Not Allowed", Toast.LENGTH_SHORT).show();
									}
									else if(childstr== null &&  !isParentcorrect)
										Toast.makeText(mContext, "Adding New Category Not Allowed", Toast.LENGTH_SHORT).show();
									else
									{
										// The id and URL fields are filled only by a list pick in
										// onItemClick, so typed text alone carries whatever those
										// fields last held.
										String category = ((EditText) layout.findViewById(R.id.editText1)).getText().toString();
										String categoryId = ((EditText) layout.findViewById(R.id.editText2)).getText().toString();
										String categoryUrl = ((EditText) layout.findViewById(R.id.editText3)).getText().toString();
										
										if(clickedView.findViewById(R.id.income_category) != null)
										{
											((TextView) clickedView.findViewById(R.id.income_category)).setText(category);
											((TextView) clickedView.findViewById(R.id.income_categoryid)).setText(categoryId);
											((TextView) clickedView.findViewById(R.id.income_categoryURL)).setText(categoryUrl);
										}
									}
									}
								}
									
										//Reset the list to parent categories
										al = new ArrayList<CategoryOption>();
										// Runs on every Set press, even with empty text, and
										// rebuilds al as parents only.
										for(int i = 0; i < items.length; i++)
										{
											CategoryOption mCategoryOption = new CategoryOption();
											mCategoryOption.category = items[i][0];
											mCategoryOption.isParent = true;
											al.add(mCategoryOption);
										}
					           }
					       })
					       .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
				           }
					       });
					list = (ListView) layout.findViewById(R.id.listView1);	
					list.setAdapter(adaptor);
					
					//Search Button Click 
					layout.findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The query is lowercased here because IncomeCategorySearch compares
							// it against lowercased entries.
							if(items!=null)
							{
							String Searchtext = ((EditText) layout.findViewById(R.id.editText1)).getText().toString().toLowerCase().trim();
							if(Searchtext.length()>0)
								new IncomeCategorySearch().execute(Searchtext);
							
							}
						}
					});
					
					//Enable Set button only when text is entered
					((EditText) layout.findViewById(R.id.editText1)).addTextChangedListener(new TextWatcher() {
						
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
							// Also fires when onItemClick fills the field. mCategoryPopUpDialog is
							// assigned before the dialog is shown, so it is set by the time any
							// text changes.
							if(s.length()>0)
								mCategoryPopUpDialog.getButton( AlertDialog.BUTTON_POSITIVE).setEnabled(true);
							else
								mCategoryPopUpDialog.getButton( AlertDialog.BUTTON_POSITIVE).setEnabled(false);
						}
						
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count,
								int after) {
						}
						
						@Override
						public void afterTextChanged(Editable s) {
						}
					});
					
					list.setBackgroundColor(getResources().getColor(R.color.white));
					layout.setBackgroundColor(getResources().getColor(R.color.white));
					list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						public void onItemClick(AdapterView<?> parent, View view,
								int clicked, long itemId) {
							String mcat = "";
							String mcatId = "";
							String mcatURL = "";
							int position = -1;
							
							CategoryOption mCategoryOption = null;
							// A child row yields "Parent::Child", which is the same form the Set
							// handler parses.
							if(!al.get(clicked).isParent) {
								
								// Walks upward to the nearest parent row. This relies on al
								// listing each parent before its children.
								for(int i = clicked; i >= 0; i--) {
									if(al.get(i).isParent) {
										mCategoryOption = al.get(i);
										break;
									}
								}
								
								if(mCategoryOption != null) {
									// Example: parent "Salary=P~3" and child "Bonus=L~7" give
									// "Salary::Bonus", id "7" and URL "L". The id and URL come
									// only from the child.
									mcat = mCategoryOption.category.split("=")[0] + "::" + al.get(clicked).category.split("=")[0];	
									mcatId = al.get(clicked).category.split("=")[1].split("~")[1];
									mcatURL = al.get(clicked).category.split("=")[1].split("~")[0];
									
								}
							} else {
								
								mcat = al.get(clicked).category.split("=")[0];
								mcatId = al.get(clicked).category.split("=")[1].split("~")[1];
								mcatURL = al.get(clicked).category.split("=")[1].split("~")[0];
								position = clicked;
								// A parent marked expanded is not scrolled to. Otherwise the list
								// scrolls to the clicked parent.
								if(al.get(clicked).isExpanded)
									position = -1;
							}
							
							((EditText) layout.findViewById(R.id.editText1)).setText(mcat);	
							((EditText) layout.findViewById(R.id.editText2)).setText(mcatId);	
							((EditText) layout.findViewById(R.id.editText3)).setText(mcatURL);	
							if(position != -1)
								list.setSelection(position);
							
						}
					});
					mCategoryPopUpDialog = builder.create();
					mCategoryPopUpDialog.show();
					
					// Set starts disabled. The dialog's buttons exist only after show, so this
					// call must follow it.
					mCategoryPopUpDialog.getButton( AlertDialog.BUTTON_POSITIVE).setEnabled(false);
				}
			};
	}
	/**
	 * Saves a logo or thumbnail bitmap and records the result in Global.mBitmapHolder under the
	 * key it was given. callIndex 3 selects the "Logos" folder and the default -1 selects
	 * "Thumnail".
	 */
	private class DownloadImage extends AsyncTask<String, Void, String> {
		
		int callIndex = -1; 
		public void setCallIndex(int index)
		{
			callIndex = index;
		}
		
			//dont change these strings parameters "No Logo Blue" ,"No Receipt"
		@Override
		protected void onPreExecute() {
			loadcount++;
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... params) {
			
			// The named placeholder keys are matched together with a callIndex. Any other key goes
			// on to the branches below.
			if(params[0].equals("No Logo Blue") && callIndex == 3) {
				// No Logo Image 
				Bitmap bitmap = null;
				bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.no_logo_blue);
				Global.mBitmapHolder.put(params[0], Global.saveImage(bitmap, params[0], "Logos" , false));
			}
				
			else if(params[0].equals("No Receipt") && callIndex == -1) {
				
				// No Receipt Image 
				Bitmap bitmap = null;
				bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.no_receipt);
				Global.mBitmapHolder.put(params[0], Global.saveImage(bitmap, params[0], "Thumnail" , false));
			} 
			
			
			else if(!params[0].startsWith("http") && callIndex == 3) {
				
				// A logo key without an "http" prefix is drawn locally, and the key is recorded
				// only if drawing produced a bitmap.
				Bitmap recievedBitmap = Global.drawRetailerThumb(params[0]);
				if(recievedBitmap != null)
					Global.mBitmapHolder.put(params[0], Global.saveImage(recievedBitmap, params[0], "Logos" , true));
			} else {
				
				try {
					// A null download result or a thrown exception both store a fallback drawable,
					// so the key always gets a saved image in this branch.
					Bitmap bitmap = Global.getBitMapFromUrl(params[0]);
					if(bitmap != null) {
						
						if(callIndex == 3)
							Global.mBitmapHolder.put(params[0], Global.saveImage(bitmap, params[0], "Logos", false));
						else
							Global.mBitmapHolder.put(params[0], Global.saveImage(bitmap, params[0], "Thumnail", false));
					}
					else {
						if(callIndex == 3) {
							bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.no_logo_blue);
							Global.mBitmapHolder.put(params[0], Global.saveImage(bitmap, params[0], "Logos" , true));
						}
						else {
							bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.no_thumnail);
							Global.mBitmapHolder.put(params[0], Global.saveImage(bitmap, params[0], "Thumnail" , true));
						}
					}
				} catch (MalformedURLException e) {
					if(callIndex == 3) {
						Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.no_logo_blue);
						Global.mBitmapHolder.put(params[0], Global.saveImage(bitmap, params[0], "Logos" , true));
					}
					else {
						Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.no_receipt);
						Global.mBitmapHolder.put(params[0], Global.saveImage(bitmap, params[0], "Thumnail" , true));
					}
					e.printStackTrace();
				} catch (Exception e) {
					if(callIndex == 3) {
						Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.no_logo_blue);
						Global.mBitmapHolder.put(params[0], Global.saveImage(bitmap, params[0], "Logos" , true));
					}
					else {
						Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.no_thumnail);
						Global.mBitmapHolder.put(params[0], Global.saveImage(bitmap, params[0], "Thumnail" , true));
					}
					e.printStackTrace();
				}		
			}
			// Returns the key so that the caller can tell which entry was resolved.
			return params[0];
		}
		
		
		@Override
		protected void onPostExecute(String result) {
			// Refreshing makes getView run again, where it now finds a stored path for the key.
			adaptor.notifyDataSetChanged();
			super.onPostExecute(result);
		}
		
	}
	
	/**
	 * Custom Base Adaptor
	 */
	class MyAdaptor extends BaseAdapter {
		
		Context context = null;
		
		MyAdaptor(Context c) {
			context = c;
		}
		
		public int getCount() {
			return al.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Inflates a new row on every call instead of reusing convertView. Any exception,
		 * including a category string without "=" or "~", falls back to a settingsrow_child row.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			try
			{
			if(al.get(position).isParent)
			{
				convertView = inflater.inflate(R.layout.category_parent, parent, false);
	
				((TextView) convertView.findViewById(R.id.textView1)).setText(al.get(position).category.split("=")[0]);	
				
				((TextView) convertView.findViewById(R.id.textView2)).setVisibility(View.GONE);	
				
				// The logo key is the text between "=" and "~", with each space turned into %20.
				// Example: "Gift=my logo~4" gives "my%20logo".
				String q = al.get(position).category.split("=")[1].split("~")[0].replaceAll(" ", "%20");
				
				//Check whether the logo path is already known
				if(Global.mBitmapHolder.containsKey(q))
				{
				// The key is in one of three states. Absent means the path is still unknown,
				// present with null means a download is pending (no action, so no duplicate task
				// starts), and present with a path means the image is ready to show.
				if(Global.mBitmapHolder.get(q) != null )
				{
					// The decoded file is put in memoryCache once, so later rows reuse the bitmap
					// instead of decoding it again.
					if(memoryCache.get(q)  == null && !(q.equals("No Logo")) && (BitmapFactory.decodeFile(Global.mBitmapHolder.get(q)) != null))
				{
					memoryCache.put(q, BitmapFactory.decodeFile(Global.mBitmapHolder.get(q)));
				}
				// An empty or "null" logo key gets a generated bitmap built from the first letter
				// of the category name.
				if(q.equals("null") || q==null || q.equals(""))
				{
					Bitmap mResultBitmap = Global.drawMultipleCategory(al.get(position).category.split("=")[0].substring(0, 1));
					
					if(mResultBitmap != null)	
					((ImageView) convertView.findViewById(R.id.maincategorylogo)).setImageBitmap(mResultBitmap);
				}else
				((ImageView) convertView.findViewById(R.id.maincategorylogo)).setImageBitmap(memoryCache.get(q));
					
				}
				
			}else
			{
					String logoperchantstr = Global.chkFileAvailability(q, "Logos");
					// A null marker is stored before any lookup, so rows drawn while the image
					// loads skip this branch.
					Global.mBitmapHolder.put(q, null);
					if(logoperchantstr != null) {
						Global.mBitmapHolder.put(q, logoperchantstr);
						DownloadImage dim = new DownloadImage();
						dim.setCallIndex(3);
						// When the file already exists, onPostExecute is called directly on this
						// thread only to refresh the list, and no background work runs.
						dim.onPostExecute(q);
		
					} else {
						DownloadImage dim = new DownloadImage();
						dim.setCallIndex(3);
						// Otherwise a logo task starts, and its completion refreshes the list.
						dim.execute(q);
					}
			}		

			}else
			{
			// The child row follows the same logo states as the parent row, but uses the
			// subcategorylogo view and hides imageView1.
			convertView = inflater.inflate(R.layout.category_child, parent, false);
				
				((TextView) convertView.findViewById(R.id.textView1)).setText(al.get(position).category.split("=")[0]);	
				
				((ImageView) convertView.findViewById(R.id.imageView1)).setVisibility(View.GONE);
				
				String q = al.get(position).category.split("=")[1].split("~")[0].replaceAll(" ", "%20");
					
				//Check whether the logo path is already known
				if(Global.mBitmapHolder.containsKey(q))
					{
					if(Global.mBitmapHolder.get(q) != null )
					{
						if(memoryCache.get(q)  == null && !(q.equals("No Logo")) && (BitmapFactory.decodeFile(Global.mBitmapHolder.get(q)) != null))
					{
						memoryCache.put(q, BitmapFactory.decodeFile(Global.mBitmapHolder.get(q)));
					}
					if(q.equals("null") || q==null || q.equals(""))
					{
						Bitmap mResultBitmap = Global.drawMultipleCategory(al.get(position).category.split("=")[0].substring(0, 1));
						
						if(mResultBitmap != null)	
						((ImageView) convertView.findViewById(R.id.subcategorylogo)).setImageBitmap(mResultBitmap);
					}else
					((ImageView) convertView.findViewById(R.id.subcategorylogo)).setImageBitmap(memoryCache.get(q));
						
					}
					
				}else
				{
						String logoperchantstr = Global.chkFileAvailability(q, "Logos");
						Global.mBitmapHolder.put(q, null);
						if(logoperchantstr != null) {
							Global.mBitmapHolder.put(q, logoperchantstr);
							DownloadImage dim = new DownloadImage();
							dim.setCallIndex(3);
							dim.onPostExecute(q);
			
						} else {
							DownloadImage dim = new DownloadImage();
							dim.setCallIndex(3);
							dim.execute(q);
						}
				}	
			}
		}catch(Exception e)
		{
			e.printStackTrace();
			convertView = inflater.inflate(R.layout.settingsrow_child, parent, false);
		}
			return convertView;
		}
	}
	
	/**
	 * Filters the shared table in the background, then shows the matches in the open dialog,
	 * scrolls to the first useful hit and hides the keyboard.
	 */
	public class IncomeCategorySearch extends AsyncTask<String, Void, String>
	{
		int positiontoscroll = 0;
		String argstr="null";
		@Override
		protected String doInBackground(String... args) 
		{
			argstr =args[0];
			categoryitemal = new ArrayList<CategoryOption>();
			for(int i=0;i<items.length;i++)
			{
				boolean b= false;
				// Matches a substring anywhere in the whole lowercased entry, so the path and id
				// text after "=" can match too. The query is lowercased by the caller.
				if(items[i][0].toLowerCase().trim().contains(argstr)){
					b= true;
				}
				else{
					for(int j=1; j<items[i].length;j++)
					{
						if(items[i][j].toLowerCase().trim().contains(argstr)){
							b=true;
						}
					}
				}	
				if(b)
				{
					CategoryOption mCategoryOption = new CategoryOption();
					mCategoryOption.category=items[i][0];
					mCategoryOption.isParent=true;
					mCategoryOption.parentimage= R.drawable.arrow_right_black;
					categoryitemal.add(mCategoryOption);
				// Only the matching children are kept. A parent that matches by itself still
				// appears with none of its children unless they also match.
				for(int k=1; k<items[i].length;k++){
					if(items[i][k].toLowerCase().trim().contains(argstr)){
						mCategoryOption = new CategoryOption();
						mCategoryOption.category=items[i][k];
						mCategoryOption.isParent=false;
						categoryitemal.add(mCategoryOption);
				}
				}
				}
			}		
		
			return null;
		}
		
		
		@Override
		protected void onPostExecute(String result) {
			// Clears and refills the same list object that the adaptor reads, instead of assigning
			// a new one.
			al.clear();	
			
			al.addAll(categoryitemal);
			int counter=0;
			for(CategoryOption mCategoryOption:al)
			{
				// Picks the first row containing the query that is not an "Other" entry. If there
				// is no such row, the scroll position stays 0.
				if(mCategoryOption.category.toLowerCase().contains(argstr) && !(mCategoryOption.category.contains("Other")))	{
					
					positiontoscroll = counter;
					break;
				}
				counter++;
			}
			// Set is enabled because a query was submitted. It is disabled again only for an empty
			// query.
			mCategoryPopUpDialog.getButton( AlertDialog.BUTTON_POSITIVE).setEnabled(true);
			if(argstr.length()==0)
			mCategoryPopUpDialog.getButton( AlertDialog.BUTTON_POSITIVE).setEnabled(false);
			adaptor.notifyDataSetChanged();
			list.setSelection(positiontoscroll);
			EditText edt = ((EditText) layout.findViewById(R.id.editText1));
			// Hides the soft keyboard after the search so that the filtered list is visible.
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
				      Context.INPUT_METHOD_SERVICE);	
			if(imm != null)
				imm.hideSoftInputFromWindow(edt.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);	
			super.onPostExecute(result);
		}
	}
	
}
