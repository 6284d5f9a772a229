package com.melleria.numr.scanreceipt;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Fragment that exports the listed receipts as a zip of images and text summaries, and redraws the
 * chart in the default currency.
 */
public class PieChart extends Fragment
{
	ListView list = null;
	Context mContext = null;
	String showstartdate = null, showenddate = null;
	static Date first_date;
	static Date last_date;
	String currencyname = "USD";
	double total;
	String currencysymbal = "$";
	String strtopost = "";
	String hifhchartdataset = "";
	int currentapiVersion = android.os.Build.VERSION.SDK_INT;
	ArrayList<InboxItem> mTempReceiptList = new ArrayList<InboxItem>();
	String id = "";
	SimpleDateFormat sdf, sdff;
	public static LinearLayout monthSelector;
	private static String zipstoredlocation = Environment
			.getExternalStorageDirectory()
			+ "/"
			+ Global.APP_FOLDER
			+ "/ZIP/NumReceipt_Images.zip";
	static int i = 1;
	
	String datformat = "dd-MMM-yyyy hh:mm:ss a";
	ViewGroup container = null;

	class MonthSeriesHolder {
		boolean isSelected = true;
		int monthValue = 0, yearValue = 0;
	}
	
	List<String> list1 = new ArrayList<String>();

	
	// to generate zipped file of images
		public void generatezip() {
			try {

				ArrayList<InboxItem> arrylstFilter = mTempReceiptList;
				// Reset on every call: the dated rename below rewrites this static field, and
				// without the reset a second export would append a second date range to the name.
				zipstoredlocation = Environment
						.getExternalStorageDirectory()
						+ "/"
						+ Global.APP_FOLDER
						+ "/ZIP/NumReceipt_Images.zip";

				String root = Environment.getExternalStorageDirectory() + "/"
						+ Global.APP_FOLDER + "/ZIP/";
				(new File(root)).mkdir();

				ArrayList<String> filelocations = new ArrayList<String>();
				// zip entry names, one for each entry of filelocations
				ArrayList<String> entryNames = new ArrayList<String>();
				int pos = 1;
				
				Object data;
				Date startDate = null;
				Date endDate = null;
				
				// An empty list returns before any folder entry or zip is written.
				if (arrylstFilter.equals("null") || arrylstFilter.isEmpty() || arrylstFilter.size() <= 0) {
					return;
				}
					for (int i = 0; i < arrylstFilter.size(); i++) {
						
						InboxItem item = (InboxItem) arrylstFilter.get(i);
							
							if (isValidAccountType(item.accounttype)
									&& isValidcurrnecy(
											item.currency.trim(),
											((TextView) container.findViewById(R.id.currencyselected))
													.getText().toString())) {

						// startDate and endDate take the dates of the first and last matching
						// items in list order.
						if (startDate == null) {
							startDate = item.date;
						}
						endDate = item.date;
						
				
						String date1 = "";
						String uniqueNumber = "";
						// The running number counts only matching items and starts at 1. It keeps
						// entry names distinct when two receipts share date, retailer and total,
						// as in "1_..." and "2_...".
						uniqueNumber = pos + "_";
						pos++;

						String defaultDate = datformat;
						sdff = new SimpleDateFormat(defaultDate);

						if (datformat.contains("dd-MMM-yyyy")) {
							date1 = sdf.format(item.date).toString()
									.replace("-", "");
						} else {
							date1 = sdff.format(item.date).toString()
									.replace("-", "");
						}

						String retailer1 = item.retailer;
						if ("".equals(retailer1))
							retailer1 = "Unknown Retailer";							

						data = toFileNamePart(uniqueNumber + date1 + "_"+retailer1+"_"
								+ Global.formatDouble(Global.getDouble(item.total))
								+ item.currency);
						
						// entryNames and filelocations get exactly one entry per matching item,
						// and the zip loop pairs them by index, so both adds must happen on every
						// path.
						entryNames.add(data.toString());

						// With no URL, a text summary stands in for the image under the same base
						// name.
						if (item.receiptUrl == null || item.receiptUrl.contains("null") || item.receiptUrl.equals("")) {
							
							String fileName = Environment
									.getExternalStorageDirectory()
									+ "/"
									+ Global.APP_FOLDER
									+ "/ZIP/"
									+ data.toString() + ".txt";
							 
							noReceiptTxt(fileName, item);

							filelocations.add(
									"No Receipt");
						
						} else
						{
							String url = item.receiptUrl.replaceAll(" ", "%20");

							// A non-null result is used as the local path and the download is
							// skipped.
							String checkFleNameExist = Global.chkFileAvailability(url, "Receipts");
							if (checkFleNameExist!=null) {
								filelocations.add(checkFleNameExist.toString());
							} else {
								String localPath = null;

								try {

									int idx = url.lastIndexOf('/');
									
									String path = url.substring(0, idx + 1);

									String file = url.substring(idx + 1);
									String encodedFilePath = file.replaceAll(" ", "%20");
									url = path + encodedFilePath;
									URL receiptURL = new URL(
											url);
									HttpURLConnection conn = (HttpURLConnection) receiptURL
											.openConnection();
									// Connect and read each get 10 s. A timeout lands in the catch
									// below.
									conn.setConnectTimeout(10000);
									conn.setReadTimeout(10000);
									InputStream is = conn.getInputStream();

									String extension = "jpg";

									// The query string is dropped before the extension is taken.
									// "jpg" is used when no dot is found.
									String fname = url.split("\\?")[0];
									if (fname != null && fname.length() > 0
											&& fname.lastIndexOf('.') != -1)
										extension = fname.substring(fname
												.lastIndexOf('.') + 1);

									String fileName1 = fname;
									try {
										if (fileName1.lastIndexOf('/') != -1)
											fileName1 = fileName1
													.substring(fileName1
															.lastIndexOf('/') + 1);
										// For a URL ending "My%20Receipt.PNG?x=1", extension is
										// "PNG" and the name becomes "my20receipt", so the file is
										// saved as "my20receipt.PNG".
										if (fileName1.lastIndexOf('.') != -1) {
											fileName1 = fileName1.replace(
													fileName1.substring(fileName1
															.lastIndexOf('.') + 1),
													"");
											fileName1 =  fileName1.replaceAll( "[^a-zA-Z0-9-_]", "" ).toLowerCase();

										}
										else fileName1 =  fileName1.replaceAll( "[^a-zA-Z0-9-_]", "" ).toLowerCase();
									} catch (Exception apiE2) {
										ThrowableExtension.printStackTrace(apiE2);
									}
									// Create a new file output stream

									String root1 = Environment
											.getExternalStorageDirectory()
											.toString()
											+ "/"
											+ Global.APP_FOLDER + "/Receipts/";
									File myDir = new File(root1);
									if (!myDir.exists()) {
										myDir.mkdirs();
									}

									// Downloads go to the Receipts folder, not the ZIP folder. The
									// zip reads them from there by absolute path.
									File file1 = new File(myDir, fileName1
											+ "." + extension);
									localPath = file1.getAbsolutePath();
									FileOutputStream fos = new FileOutputStream(
											file1);
									// Download the file
									byte[] buf = new byte[1024];
									int len1 = 0;
									while ((len1 = is.read(buf)) != -1) {
										fos.write(buf, 0, len1);
									}

									fos.close();
									is.close();

								
								} catch (Exception apiE2) {
									ThrowableExtension.printStackTrace(apiE2);

									String fileName = Environment
											.getExternalStorageDirectory()
											+ "/"
											+ Global.APP_FOLDER
											+ "/ZIP/"
											+ data.toString() + ".txt";

									noReceiptTxt(fileName, item);
									localPath = "No Receipt";

								}
								filelocations.add(localPath);

							}

						}
						

					}}

										// first_date and last_date are static and must be set
										// before export. A null here ends in the outer catch and
										// no zip is written.
										SimpleDateFormat sdfEmails = new SimpleDateFormat("dd-MMM-yyyy");
										String showStartDate = sdfEmails.format(first_date).toString();
										String showEndDate = sdfEmails.format(last_date).toString();

										// the last selected month sets the end month, the first one the start month if no receipt matched
										SimpleDateFormat monthFormat = new SimpleDateFormat("dd-MM-yyyy");
										// Each child's tag must be a MonthSeriesHolder. monthValue
										// is 0-based and yearValue counts from 1900, so 2 and 121
										// parse as "01-3-2021".
										for (int m = 0; m < monthSelector.getChildCount(); m++) {
											MonthSeriesHolder holder = (MonthSeriesHolder) monthSelector.getChildAt(m).getTag();
											if (holder.isSelected) {
												if (startDate == null)
													startDate = monthFormat.parse("01-" + (holder.monthValue + 1) + "-"
															+ (holder.yearValue + 1900));
												endDate = monthFormat.parse("01-" + (holder.monthValue + 1) + "-"
														+ (holder.yearValue + 1900));
											}
										}

										// If no item matched and no month is selected, endDate is
										// still null and this fails into the outer catch.
										Calendar startDate1 = Calendar.getInstance();
										startDate1.setTime(endDate);
										
										SimpleDateFormat sdfMonth = new SimpleDateFormat("MMM-yyyy");
										// An end month of Feb 2021 that is not the current month
										// gives an end date of "28-Feb-2021".
										Date today = new Date();
										
										// end of the end month, or today when it is the current month
										Date startchartDate = sdfEmails.parse((today.getMonth() == endDate.getMonth()
												&& today.getYear() == endDate.getYear() ? today.getDate()
												: startDate1.getActualMaximum(Calendar.DATE))
												+ "-" + sdfMonth.format(startDate1.getTime()));

										// first day of the start month
										startDate1.setTime(startDate);
										Date displayFirstDate1 = sdfEmails.parse("01-" + sdfMonth.format(startDate1.getTime()));

										startDate1.setTime(startchartDate);
										if (today.getMonth() == startchartDate.getMonth()
												&& today.getYear() == startchartDate.getYear())
											today.getDate();
										else
											startDate1.getActualMaximum(Calendar.DATE);
										
										SimpleDateFormat calen = new SimpleDateFormat( "dd-MMM-yyyy");
										String temps = calen.format(displayFirstDate1);
										String tempe = calen.format(startchartDate);
										// The shown range is the overlap of both ranges: the later
										// of the two starts and the earlier of the two ends. For
										// example, receipts from 05-Mar-2021 with a start month of
										// 01-Mar-2021 show 05-Mar-2021.
										if(calen.parse(showStartDate).before(calen.parse(temps)))
											showstartdate = temps;
										else if(calen.parse(showStartDate).after(calen.parse(temps)))
											showstartdate = showStartDate;
										else
										showstartdate = showStartDate;
										
										if(calen.parse(tempe).after(calen.parse(showEndDate)))
											showenddate = showEndDate;
										else if(calen.parse(tempe).before(calen.parse(showEndDate)))
											showenddate = tempe;
										else
											showenddate = tempe;
										

	
					// This gives a name like NumReceipt_Images_01-Mar-2021_31-Mar-2021.zip.
					zipstoredlocation = zipstoredlocation.replace(
							"NumReceipt_Images", "NumReceipt_Images_"+showstartdate+"_"+showenddate);
				
				File del = new File(zipstoredlocation);
				if (del.exists()) {
					del.delete();
				}

				final int BUFFER = 1000;
				BufferedInputStream origin = null;
				FileOutputStream dest = new FileOutputStream(zipstoredlocation);
				BufferedOutputStream bufferOS = new BufferedOutputStream(dest);
				ZipOutputStream outZip = new ZipOutputStream(bufferOS);
				byte[] data1 = new byte[BUFFER];

				if (!filelocations.equals("null")
						&& !filelocations.isEmpty()
						&& filelocations.size() > 0) {
					for (int ss = 0; ss < filelocations.size(); ss++) {
						if (!filelocations.get(ss).toString()
								.equals("No Receipt")) {
							FileInputStream fi = new FileInputStream(
									filelocations.get(ss));
							origin = new BufferedInputStream(fi);
							ZipEntry entry = new ZipEntry(entryNames.get(ss)+ ".jpg");
							outZip.putNextEntry(entry);
							int count = 0;
							while ((count = origin.read(data1, 0, BUFFER)) != -1) {
								outZip.write(data1, 0, count);
							}
							origin.close();
						} else {
// This rebuilds the path given to noReceiptTxt, so the entry name must equal the data string used
// when the text file was written.
String fileName = Environment
		.getExternalStorageDirectory()
		+ "/"
		+ Global.APP_FOLDER
		+ "/ZIP/"
		+ entryNames.get(ss) + ".txt";
							FileInputStream fi = new FileInputStream(
									fileName);
							origin = new BufferedInputStream(fi);
							ZipEntry entry = new ZipEntry(entryNames.get(ss)
									+ ".txt");
							outZip.putNextEntry(entry);
							int count = 0;
							while ((count = origin.read(data1, 0, BUFFER)) != -1) {
								outZip.write(data1, 0, count);
							}
							origin.close();
						}
					}
					outZip.flush();
					outZip.close();
				}
			} catch (final Exception e) {
				// The report runs on its own thread, so this method returns without waiting for
				// it. The timestamp is formatted in GMT.
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						SimpleDateFormat dateformatUTC = new SimpleDateFormat(
								"MM-dd-yyyy HH:mm:ss a z");
						dateformatUTC.setTimeZone(TimeZone
								.getTimeZone("GMT+0000"));
						dateformatUTC.format(System
								.currentTimeMillis());
						Log.e("",
								"Error LogVV Response"
										+ Global.makeServerCallJsonResponse(
												15,
												"userPID=" + MainActivity.sUserPID
												+ "&deviceDetails="
												+ MainActivity.sUsername
												+ "||"
												+ dateformatUTC
														.format(System
																.currentTimeMillis())
												+ "|"
												+ "Model:"
												+ android.os.Build.MODEL
												+ "|"
												+ "Android Version:"
												+ android.os.Build.VERSION.RELEASE
												+ "|"
												+ "MajorVersion"
												+ android.os.Build.ID
												+ "|"
												+ "Manufacturer:"
												+ android.os.Build.MANUFACTURER
												+ "|"
												+ "NumrAndroid Version:"
												+ Global.getVersionInfo(mContext)
												+ "&errorLog="
												+ "ERR-xxxxx:ERR"
												+ "-00004"
												+ "-ZIP-Generation"
												+ "|StackTrace: "
												+ Global.errorTrace(e)));

					}

				};
				Thread thread = new Thread(runnable);
				thread.start();
			}
		}

		/**
		 * Slashes of either kind become "_", so a retailer like "A/B" cannot add a directory to
		 * the entry name or the .txt path.
		 */
		private static String toFileNamePart(String name) {
			return name.replaceAll("[/\\\\]", "_");
		}

		/**
		 * Writes a UTF-8 summary for a receipt without an image. IOExceptions are dropped here,
		 * while a JSONException from the category data reaches the caller.
		 */
		public void noReceiptTxt(String filePath, InboxItem item ) throws JSONException
		{
			BufferedWriter writer = null;
			try {
				

				writer = new BufferedWriter(new OutputStreamWriter(
						new FileOutputStream(filePath), "utf-8"));
				
				String receiptDate;
				

				String defaultDate = datformat;

				if (datformat.contains("dd-MMM-yyyy")) {
					receiptDate = sdf.format(item.date).toString();
				} else {
					sdff = new SimpleDateFormat(defaultDate);
					receiptDate = sdff.format(item.date).toString();
				}
				
				String retailer1 = item.retailer;
				if ("".equals(retailer1))
					retailer1 = "Unknown Retailer";									
				
		
				
				writer.write("Retailer : " + retailer1);
				writer.newLine();

				writer.write("Date : " + receiptDate);
				writer.newLine();

				writer.write("Notes : " + item.notes);
				writer.newLine();

				writer.write("Total :" + Global.getDouble(item.total) + " "
						+ Global.getCurrencySymbol(item.currency));
				writer.newLine();
				
				writer.write("Tax :" + Global.getDouble(item.total) + " "
						+ Global.getCurrencySymbol(item.currency));
				writer.newLine();

				if (item.category!=null) {

				
					// category must hold a JSON array of objects with "id", "name", "category" and
					// "price" keys. A missing key throws JSONException.
					JSONArray jsa = new JSONArray(
							item.category.toString());
					if (jsa.length() > 0) {

						writer.write("Receipt item details");
						writer.newLine();

						String item_id;
						String name;
						String item_category;
						String price;
						for (int i = 0; i < jsa.length(); i++) {
							String string = "";
							item_id = jsa.getJSONObject(i).getString(
									"id");
							// The placeholder names "Item1" and "item1" are left out of the line.
							if (!("Item1".equals(jsa.getJSONObject(i)
									.getString("name")))
									&& !("item1".equals(jsa.getJSONObject(i)
											.getString(
													"name"))))
								name = jsa.getJSONObject(i).getString(
										"name");
							else
								name = "";
							item_category = jsa.getJSONObject(i).getString(
									"category");
							price = Global.formatDouble(Global.getDouble(jsa.getJSONObject(i).getString(
									"price")))
									+ " "
									+ Global.getCurrencySymbol(item.currency);

							// Empty parts are skipped, giving lines of the form "id,  name,
							// category,  price symbol".
							if ((item_id != null && !item_id.equals(""))) {
								string = string + item_id + ",  ";
							}
							if ((name != null && !name.equals(""))) {
								string = string + name + ",  ";
							}
							if ((item_category != null && !item_category
									.equals(""))) {
								string = string + item_category + ",  ";
							}
							writer.write(string  + price);
							writer.newLine();
						}
					}
				}
			} catch (IOException ex) {
			} finally {
				// writer is still null when the file could not be opened. The resulting
				// NullPointerException from close is swallowed here as well.
				try {
					writer.close();
				} catch (Exception ex) {
				}
			}
			
		}
	

	/**
	 * Swaps the currency symbol in the chart strings for the default currency from "Settings" (USD
	 * if unset), then redraws.
	 */
	public void drawChart() {

		String substring = null;
		substring = mContext.getSharedPreferences("Settings", 0).getString("Default Currency",
				"USD");

		String symbol = "$";

		// Arrays.binarySearch needs Global.mCurrencyNames to be sorted.
		if (Arrays.binarySearch(Global.mCurrencyNames, substring) != -1) {
			symbol = Global.getCurrencySymbol(substring);
			// Below API 11 the symbol is URL-encoded before it goes into the chart strings.
			if (currentapiVersion < 11) {
				symbol = URLEncoder.encode(symbol);
			}
		}

		strtopost = strtopost.trim().replace(currencysymbal, symbol);
		hifhchartdataset = hifhchartdataset.replace(currencysymbal, symbol);

		LoadHighChart();
		// These fields are updated only after the replace, because the replace looks for the
		// previous symbol. The next call then swaps from this one.
		currencyname = substring;
		currencysymbal = symbol;
	}
	
	

}
