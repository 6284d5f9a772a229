package com.melleria.numr.scanreceipt;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class Calender extends Fragment {
	public static Boolean curent_month = true;
	static String start_date = "";
	static String end_date = "";
	static String edited_month = "";
	public static Boolean calender_intent = false;
String monthstartdate,monthenddate;
	Calendar currentdate = null;
	public static ArrayList<InboxItem> mTempReceiptList = new ArrayList<InboxItem>();
	public static ArrayList<InboxItem> mTempReceiptListserver = new ArrayList<InboxItem>();
	Context mContext = null;

	ViewGroup container = null;
	HashMap<String, Double> finallist = new HashMap<String, Double>();
	HashMap<String, List<InboxItem>> finalreceiptlist = new HashMap<String, List<InboxItem>>();
	ArrayList<InboxItem> particualrdateTranscation = new ArrayList<InboxItem>();
	MemoryCache memoryCache = new MemoryCache();
	Typeface walkway = null;
	boolean flag = false;
	boolean isloadservercall = false;

	class InboxRowViewHolder {
		View inboxHeader;
		View centreview;
		ImageView categoryLogo;
		TextView category_txt;
		ImageView receiptThumb;
		ImageView retailerLogo;
		ImageView statusicon;
		TextView retailer;
		TextView notes;
		TextView date;
		TextView total;
		TextView accType;
		TextView retailerText;
		ProgressBar retailerProgress;
		ProgressBar receiptProgress;
		ProgressBar categoryProgress;
		RelativeLayout errorlayout;
		View inboxrow;
		TextView categorycontinue;
	}

	/**
	 * Fetches receipts from the server into mTempReceiptListserver and rebuilds the per-day totals
	 * and lists from them.
	 */
	public class loadSeverCall extends AsyncTask<String, Void, Void> {
		int callindex;
		HashMap<String, Double> finallistserver = new HashMap<String, Double>();
		HashMap<String, List<InboxItem>> finalreceiptlistserver = new HashMap<String, List<InboxItem>>();

		public void setCallIndex(int callindex) {
			this.callindex = callindex;
		}

		@Override
		protected void onPreExecute() {
			if (isloadservercall) {

				container
						.findViewById(R.id.calenderview_progress)
						.setVisibility(View.VISIBLE);
				FragmentViewContainer.mngfarg.startRefreshProgresh();
			}
		}

		@Override
		protected Void doInBackground(String... params) {
			// Only one receipt load runs at a time. The flag is claimed before fetching. If
			// another load already holds it, nothing is fetched, and onPostExecute still groups
			// whatever the shared list already holds.
			if (!FragmentViewContainer.iscurrentreceipt) {
				FragmentViewContainer.iscurrentreceipt = true;

				String jsonResult = Global.makeServerCallJsonResponse(
						callindex, params[0]);

				try {
					// The response is an outer JSON array whose first element is the array of
					// receipt objects.
					JSONArray jTransArray = new JSONArray(jsonResult).getJSONArray(0);
					for (int i = 0; i < jTransArray.length(); i++) {
						// Each receipt is parsed on its own, so one bad entry is skipped without
						// losing the rest.
						try {
							InboxItem reciptItem = Global
									.getInboxItem(jTransArray.getJSONObject(i));
							mTempReceiptListserver.add(reciptItem);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				} catch (Exception e) {
					e.printStackTrace();

				}

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (mTempReceiptListserver.size() > 0) {
				for (int i = 0; i < mTempReceiptListserver.size(); i++) {
					List<InboxItem> itemlist = new ArrayList();
					InboxItem item = mTempReceiptListserver.get(i);
					// Receipts are grouped by calendar day. Two receipts on the same day with
					// totals 12.5 and 7.5 give one key mapped to 20.0, and that key's list holds
					// both items.
					SimpleDateFormat formatter = new SimpleDateFormat(
							"dd/MM/yyyy");
					String Date = formatter.format(item.date);
					if (finallistserver.containsKey(Date)) {
						double total = finallistserver.get(Date);

						total = total + Global.getDouble(item.total);
						finallistserver.put(Date, new Double(total));
						// A fresh list is built from the old one plus the new item, and it
						// replaces the map entry.
						itemlist.addAll(finalreceiptlistserver.get(Date));
						itemlist.add(mTempReceiptListserver.get(i));
						finalreceiptlistserver.put(Date, itemlist);
					} else {
						double total = Global.getDouble(item.total);
						finallistserver.put(Date, new Double(total));
						itemlist.add(mTempReceiptListserver.get(i));
						finalreceiptlistserver.put(Date, itemlist);

					}
				}
			}
			// The server maps replace the ones built from the cached file rather than merging with
			// them.
			finallist.clear();
			finalreceiptlist.clear();
			finallist = finallistserver;
			finalreceiptlist = finalreceiptlistserver;
			// The progress view is hidden and setView is called only when this task was started as
			// a visible load. A background refresh just swaps the maps, and they show on the next
			// setView.
			if (isloadservercall) {
				isloadservercall = false;
				container
						.findViewById(R.id.calenderview_progress)
						.setVisibility(View.GONE);
				FragmentViewContainer.mngfarg.finishRefreshProgresh();
				SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
				try {
					if (calender_intent && start_date != null && end_date != null) {
						curent_month = true;
						clearbootmview();
						monthstartdate = start_date;
						monthenddate = end_date;
						((TextView)container.findViewById(R.id.headermonthname)).setText(edited_month);
						setView(start_date, format.parse(end_date));
						// start_date is parsed as an integer month here, so this branch throws and
						// is caught unless start_date holds a plain number.
						currentdate.set(Calendar.MONTH,
								Integer.parseInt(start_date));
					} else
					{
					if(isAdded())
						setView(monthstartdate, format.parse(monthenddate));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// This is posted so the tap prompt runs after the current UI pass. isAdded is checked
			// at run time because the fragment may have been detached by then.
			new Handler().post(new Runnable() {
				public void run() {

					SharedPreferences sqLiteSharedPreferences = mContext
							.getSharedPreferences("Settings", Context.MODE_PRIVATE);
					if(isAdded())
						if (sqLiteSharedPreferences.getBoolean("CalenderT", false)) {
							MaterialDesignTapForCalender();
						}
				}
			});
		}
	}

	/**
	 * Loads receipts from the cached file callindex<N>.txt when it exists, otherwise from the
	 * server. It groups them by day and draws the month.
	 */
	public class loadReceiptDetails extends AsyncTask<String, Void, Void> {
		int callindex;
		String json;

		public void setCallIndex(int callindex) {
			this.callindex = callindex;
		}

		public void setjson(String json) {
			this.json = json;
		}

		@Override
		protected void onPreExecute() {

			container.findViewById(R.id.calenderview_progress)
					.setVisibility(View.VISIBLE);
			FragmentViewContainer.mngfarg.startRefreshProgresh();
		}

		@Override
		protected Void doInBackground(String... params) {
			if (!FragmentViewContainer.iscurrentreceipt) {
				FragmentViewContainer.iscurrentreceipt = true;
				String jsonResult = "";

				File tempdir = new File(
						Global.extStorageDirectory + "/" + Global.APP_FOLDER
								+ "/cache/");
				File filetemp = new File(tempdir, "callindex" + callindex
						+ ".txt");
				// The cache file name depends only on callindex, so each call index has its own
				// cached response.
				if (filetemp.exists()) {

					jsonResult = Global.readFile("cache", "callindex"
							+ callindex);

				} else {
					jsonResult = Global.makeServerCallJsonResponse(callindex,
							params[0]);
				}

				try {
					JSONArray jTransArray = new JSONArray(jsonResult).getJSONArray(0);
					for (int i = 0; i < jTransArray.length(); i++) {
						try {
							InboxItem reciptItem = Global
									.getInboxItem(jTransArray.getJSONObject(i));

							mTempReceiptList.add(reciptItem);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				} catch (Exception e) {
					e.printStackTrace();

				}

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (mTempReceiptList.size() > 0) {
				for (int i = 0; i < mTempReceiptList.size(); i++) {
					List<InboxItem> itemlist = new ArrayList();
					InboxItem item = mTempReceiptList.get(i);
					SimpleDateFormat formatter = new SimpleDateFormat(
							"dd/MM/yyyy");
					String Date = formatter.format(item.date);
					if (finallist.containsKey(Date)) {
						double total = finallist.get(Date);
						total = total + Global.getDouble(item.total);
						finallist.put(Date, new Double(total));
						itemlist.addAll(finalreceiptlist.get(Date));
						itemlist.add(mTempReceiptList.get(i));
						finalreceiptlist.put(Date, itemlist);
					} else {
						double total = Global.getDouble(item.total);
						finallist.put(Date, new Double(total));
						itemlist.add(mTempReceiptList.get(i));
						finalreceiptlist.put(Date, itemlist);

					}
				}
			}
			container.findViewById(R.id.calenderview_progress)
					.setVisibility(View.GONE);
			FragmentViewContainer.mngfarg.finishRefreshProgresh();
			SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
			try {
				if(isAdded())
					setView(monthstartdate, format.parse(monthenddate));
			} catch (Exception e) {
				e.printStackTrace();
			}
			File tempdir = new File(Global.extStorageDirectory + "/"
					+ Global.APP_FOLDER + "/cache/");
			File filetemp = new File(tempdir, "callindex" + callindex + ".txt");

			// cached data was shown; refresh it from the server
			if (filetemp.exists()) {
				// This refresh runs without the progress view. The guard flag is released first,
				// because otherwise the server task's doInBackground would skip its fetch.
				isloadservercall = false;
				FragmentViewContainer.iscurrentreceipt = false;
				loadSeverCall loadservercall = new loadSeverCall();
				loadservercall.setCallIndex(callindex);
				loadservercall.execute(new String[] { json });
			}
		}
	}

	/**
	 * This adapter shows the receipts of the selected day. getItem and getItemId are not used for
	 * lookups; rows read particualrdateTranscation by position.
	 */
	class CalenderdAdaptor extends BaseAdapter {
		@Override
		public int getCount() {

			return particualrdateTranscation.size();
		}

		Context context = null;
		LayoutInflater minflater = null;

		public CalenderdAdaptor(Context mcontext) {
			minflater = LayoutInflater.from(mcontext);
			this.context = mcontext;
		}

		@Override
		public Object getItem(int arg0) {

			return null;
		}

		@Override
		public long getItemId(int arg0) {

			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			InboxRowViewHolder holder = null;

			// A recycled view whose tag is not a holder is dropped and inflated again.
			if (convertView != null) {
				try {
					holder = (InboxRowViewHolder) convertView.getTag();
				} catch (Exception e) {
					convertView = null;
					holder = null;
				}
			}

			if (convertView == null) {
				walkway = Typeface.createFromAsset(mContext.getAssets(),
						"Walkway Upper.ttf");
				convertView = minflater.inflate(R.layout.inbox_row_2, null);
				holder = new InboxRowViewHolder();
				holder.date = (TextView) convertView
						.findViewById(R.id.textView4);
				holder.total = (TextView) convertView
						.findViewById(R.id.inbox_total);
				holder.retailer = (TextView) convertView
						.findViewById(R.id.inbox_retailer);
				holder.notes = (TextView) convertView.findViewById(R.id.notes);
				holder.accType = (TextView) convertView
						.findViewById(R.id.acc_type_txt);
				holder.retailerText = (TextView) convertView
						.findViewById(R.id.retailer_txt);
				holder.retailerText.setTypeface(walkway);
				holder.retailerProgress = (ProgressBar) convertView
						.findViewById(R.id.progressBar1);
				holder.receiptProgress = (ProgressBar) convertView
						.findViewById(R.id.progressBar2);
				holder.categoryProgress = (ProgressBar) convertView
						.findViewById(R.id.progressBar3);
				holder.retailerLogo = (ImageView) convertView
						.findViewById(R.id.imageView1);
				holder.receiptThumb = (ImageView) convertView
						.findViewById(R.id.imageView2);
				holder.categoryLogo = (ImageView) convertView
						.findViewById(R.id.category_image);
				holder.statusicon = (ImageView) convertView
						.findViewById(R.id.status_icon);
				holder.category_txt = (TextView) convertView
						.findViewById(R.id.category_text);
				holder.centreview = (View) convertView
						.findViewById(R.id.centre_view);
				holder.inboxrow = (View) convertView
						.findViewById(R.id.inbox_row);
				convertView.setTag(holder);
			}

			String[] monthNames = {
					getResources().getString(R.string.month_jan),
					getResources().getString(R.string.month_feb),
					getResources().getString(R.string.month_mar),
					getResources().getString(R.string.month_apr),
					getResources().getString(R.string.month_may),
					getResources().getString(R.string.month_jun),
					getResources().getString(R.string.month_jul),
					getResources().getString(R.string.month_aug),
					getResources().getString(R.string.month_sep),
					getResources().getString(R.string.month_oct),
					getResources().getString(R.string.month_nov),
					getResources().getString(R.string.month_dec) };

			// Date.getMonth is zero-based (0 to 11), which matches the order of monthNames.
			holder.date.setText(monthNames[particualrdateTranscation
					.get(position).date.getMonth()]
					+ " "
					+ particualrdateTranscation.get(position).date.getDate());
			holder.notes.setText(particualrdateTranscation.get(position).notes);
			
			String curntRole = mContext.getSharedPreferences("Settings",
					mContext.MODE_PRIVATE).getString("RoleName", "");
			
			// Business roles see a status icon chosen by the receipt status prefix. Other roles
			// see the account type instead.
			if (!curntRole.equals("")
					&& (curntRole.equals("BUSINESSOWNER") || curntRole
							.equals("EMPLOYEE"))) {

				String status = particualrdateTranscation.get(position).receiptStatus;
				if (status.startsWith("App")) {
					holder.statusicon.setImageResource(R.drawable.ic_approve);
				} else if (status.startsWith("Rej")) {
					holder.statusicon.setImageResource(R.drawable.ic_reject);
				} else if (status.startsWith("Pend")) {
					holder.statusicon.setImageResource(R.drawable.ic_pending);
				} else if (status.startsWith("Cre"))
					holder.statusicon.setImageResource(R.drawable.ic_create);
				else if (status.startsWith("Revi"))
					holder.statusicon.setImageResource(R.drawable.ic_review);

				holder.statusicon.setVisibility(View.VISIBLE);
				holder.accType.setVisibility(View.GONE);

			} else {

				holder.statusicon.setVisibility(View.GONE);
				holder.accType.setVisibility(View.VISIBLE);
			}

			holder.total.setText(Global
					.formatDouble(particualrdateTranscation.get(position).total)
					+ Global.getCurrencySymbol(particualrdateTranscation.get(
							position).currency));
			holder.retailer.setText(particualrdateTranscation.get(position).retailer);
			int count = 0;
			String definiedTag = "";
			String catgUrl = "No Logo";

			if (particualrdateTranscation.get(position).category != null) {
				try {
					// The category is stored as JSON array text. Only the first entry supplies the
					// logo or letter; the length only decides whether the category area shows.
					JSONArray categoryobj = new JSONArray(
							particualrdateTranscation.get(position).category.toString());

					if (categoryobj.length() > 0) {
						count = categoryobj.length();
						catgUrl = categoryobj.getJSONObject(0).getString(
								"categoryURL");
						// A JSON null comes back as the text "null" and is treated as no logo.
						if (catgUrl.equals("null"))
							catgUrl = "No Logo";
						if (catgUrl.equals("No Logo") || catgUrl == null
								|| catgUrl.equals("")) {
							definiedTag = categoryobj.getJSONObject(0)
									.getString("category");
							if (definiedTag.equals("null"))
								definiedTag = "";
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			if (count >= 1) {
				holder.category_txt.setVisibility(View.INVISIBLE);
				holder.categoryLogo.setVisibility(View.VISIBLE);
				holder.categoryProgress.setVisibility(View.VISIBLE);

				if (catgUrl.equals("No Logo") || catgUrl.equals("")) {
					String text = null;
					if (definiedTag.length() > 0) {
						// With "::" the single character after the separator is shown, so
						// "Food::Groceries" shows "G". Otherwise the first character is shown.
						if (definiedTag.contains("::")) {
							text = definiedTag.substring(
									definiedTag.indexOf("::") + 2,
									definiedTag.indexOf("::") + 3);
						} else {
							text = definiedTag.substring(0, 1);
						}
					}

					holder.category_txt.setVisibility(View.VISIBLE);
					if (text != null)
						holder.category_txt.setText(text);
					holder.categoryLogo.setVisibility(View.INVISIBLE);
					holder.categoryProgress.setVisibility(View.INVISIBLE);
				} else {

					// mBitmapHolder maps an image URL to a local file path. A null value means a
					// lookup has started but no file is known yet, and the row is left unchanged.
					if (Global.mBitmapHolder.containsKey(catgUrl)) {
						String Url = Global.mBitmapHolder.get(catgUrl);
						if (Url != null) {
							if (memoryCache.get(catgUrl) == null) {
								if (!catgUrl.equals("No Logo"))
									if (BitmapFactory
											.decodeFile(Global.mBitmapHolder
													.get(catgUrl)) != null)
										memoryCache.put(catgUrl, BitmapFactory
												.decodeFile(Global.mBitmapHolder
														.get(catgUrl)));
							}
							holder.categoryLogo.setImageBitmap(memoryCache
									.get(catgUrl));
							holder.categoryProgress
									.setVisibility(View.INVISIBLE);
							holder.categoryLogo.setVisibility(View.VISIBLE);
						}
					} else {
						String path = Global.chkFileAvailability(catgUrl,
								"Logos");
						// The null entry is stored before the lookup, so other rows with the same
						// URL do not start a second download.
						Global.mBitmapHolder.put(catgUrl, null);

						if (path != null) {
							if (path != null) {
								Global.mBitmapHolder.put(catgUrl, path);
								DownloadImage logo = new DownloadImage();
								logo.setCallIndex(3);
								logo.setImageView(holder.categoryLogo);
								logo.setProgressBar(holder.categoryProgress);
								// The file is already local, so onPostExecute is called directly
								// to show it without starting a download.
								logo.onPostExecute(catgUrl);

							}
						} else {
							DownloadImage logo = new DownloadImage();
							logo.setCallIndex(3);
							logo.setProgressBar(holder.categoryProgress);
							logo.setImageView(holder.categoryLogo);
							logo.execute(new String[] { catgUrl });
						}
					}
				}
			} else {
				holder.categoryLogo.setVisibility(View.INVISIBLE);
				holder.categoryProgress.setVisibility(View.INVISIBLE);
			}
			holder.accType.setText(particualrdateTranscation.get(position).accounttype);

			// The URL is read at click time, and URLs that are empty or contain "null" do nothing.
			holder.receiptThumb.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String receiptUrl = particualrdateTranscation
							.get(position).receiptUrl.trim();
					if (receiptUrl != null && !receiptUrl.contains("null")
							&& !receiptUrl.equals("")) {
						Intent fullscreenimage = new Intent(mContext,
								FullScreenImage.class);
						fullscreenimage.putExtra("receiptUrl", receiptUrl);
						mContext.startActivity(fullscreenimage);
					}
				}
			});

			try {
				String retailerLocalUrl = particualrdateTranscation
						.get(position).retailer;
				String retalrUrl = Global.getRetailerLogo(retailerLocalUrl)
						.trim();

				holder.retailerText.setVisibility(View.VISIBLE);
				if (Global.mBitmapHolder.containsKey(retalrUrl)) {
					holder.retailerLogo.setVisibility(View.VISIBLE);
					holder.retailerText.setVisibility(View.INVISIBLE);

					String Url = Global.mBitmapHolder.get(retalrUrl);
					if (Url != null) {
						if (memoryCache.get(retalrUrl) == null)
							memoryCache.put(
									retalrUrl,
									BitmapFactory
											.decodeFile(Global.mBitmapHolder
													.get(retalrUrl)));

						holder.retailerLogo.setImageBitmap(memoryCache
								.get(retalrUrl));
						holder.retailerProgress.setVisibility(View.INVISIBLE);
					}

				} else {

					// Only http URLs and the "No Logo Blue" marker go through the image path; any
					// other value falls back to a lettered tile.
					if (retalrUrl.startsWith("http")
							|| retalrUrl.equals("No Logo Blue")) {
						holder.retailerLogo.setVisibility(View.VISIBLE);
						holder.retailerProgress.setVisibility(View.VISIBLE);
						holder.retailerText.setVisibility(View.INVISIBLE);

						String path = Global.chkFileAvailability(retalrUrl,
								"Logos");
						Global.mBitmapHolder.put(retalrUrl, null);

						if (path != null) {
							if (path != null) {
								Global.mBitmapHolder.put(retalrUrl, path);
								DownloadImage logo = new DownloadImage();
								logo.setCallIndex(3);
								logo.setImageView(holder.retailerLogo);
								logo.setProgressBar(holder.retailerProgress);
								logo.onPostExecute(retalrUrl);

							}
						} else {
							DownloadImage logo = new DownloadImage();
							logo.setCallIndex(3);
							logo.setImageView(holder.retailerLogo);
							logo.setProgressBar(holder.retailerProgress);
							logo.execute(new String[] { retalrUrl });
						}
					} else {
						holder.retailerLogo.setVisibility(View.INVISIBLE);
						holder.retailerProgress.setVisibility(View.INVISIBLE);
						// The tile colour comes from the low 24 bits of the retailer name's hash
						// with full alpha. A hash of 0x12345678 gives "#FF345678", so the same
						// name always gets the same colour.
						String color = "#"
								+ String.format("FF%06X",
										(0xFFFFFF & retailerLocalUrl.hashCode()));
						holder.retailerText.setBackgroundColor(Color
								.parseColor(color));
						holder.retailerText.setText(Character
								.toString(((retailerLocalUrl.toUpperCase())
										.charAt(0))));
					}
				}

				String rcptLocUrl = Inbox
						.getReceiptThumbUrl(particualrdateTranscation.get(
								position).thumbURL);

				// A local thumbnail is decoded directly. A pending receipt whose file is missing
				// gets no image.
				if (new File(rcptLocUrl).exists()
						|| rcptLocUrl.contains("pendingreceipts")) {
					if (new File(rcptLocUrl).exists()) {
						Global.mBitmapHolder.put(rcptLocUrl, rcptLocUrl);
						holder.receiptThumb.setImageBitmap(BitmapFactory
								.decodeFile(rcptLocUrl));
						holder.receiptProgress.setVisibility(View.INVISIBLE);
					}
				} else {

					if (Global.mBitmapHolder.containsKey(rcptLocUrl)) {
						String Url = Global.mBitmapHolder.get(rcptLocUrl);
						if (Url != null) {
							if (memoryCache.get(rcptLocUrl) == null)
								memoryCache.put(rcptLocUrl, BitmapFactory
										.decodeFile(Global.mBitmapHolder
												.get(rcptLocUrl)));

							holder.receiptThumb.setImageBitmap(memoryCache
									.get(rcptLocUrl));
							holder.receiptProgress.setVisibility(View.INVISIBLE);
						}
					} else {

						String path = Global.chkFileAvailability(rcptLocUrl,
								"Thumnail");
						Global.mBitmapHolder.put(rcptLocUrl, null);

						if (path != null) {

							if (path != null) {
								Global.mBitmapHolder.put(rcptLocUrl, path);
								DownloadImage logo = new DownloadImage();
								logo.setCallIndex(-1);
								logo.setImageView(holder.receiptThumb);
								logo.setProgressBar(holder.receiptProgress);
								logo.onPostExecute(rcptLocUrl);

							}
						} else {

							DownloadImage logo = new DownloadImage();
							logo.setCallIndex(-1);
							logo.setImageView(holder.receiptThumb);
							logo.setProgressBar(holder.receiptProgress);
							logo.execute(new String[] { rcptLocUrl });
						}
					}

				}
			} catch (OutOfMemoryError e) {
				Global.mBitmapHolder.clear();
				memoryCache.clear();

			}

			// The shading flips on every getView call, not by position, so the stripes follow call
			// order.
			if (!flag) {// zebra view
				flag = true;

				holder.centreview
						.setBackgroundResource(R.drawable.inbox_row_gray_state);
			} else {
				flag = false;

				holder.centreview
						.setBackgroundResource(R.drawable.inbox_row_white_state);
			}
			return convertView;
		}
	}

	
}
