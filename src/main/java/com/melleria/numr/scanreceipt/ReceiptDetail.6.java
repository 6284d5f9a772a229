package com.melleria.numr.scanreceipt;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ViewSwitcher;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Receipt detail screen: drives a date/time picker dialog for the receipt date and the camera
 * button that opens the scan-and-upload fragment.
 */
public class ReceiptDetail extends Fragment implements EasyPermissions.PermissionCallbacks {

	private long mLastClickTime = 0;
	TimePicker TPic;
	TextView Date;
	DatePicker DPic;
	Calendar startCalender = null;
	Calendar calender = null;
	public String receiptImagePath = "";
	SimpleDateFormat sdf;
	public InboxItem mCurrentInboxItem = null;
	Calendar c = Calendar.getInstance();
	SimpleDateFormat dfDate = new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss a", Locale.US);
	AlertDialog.Builder dialog;
	AlertDialog alert = null;
    Button ShowDatePicker, ShowTimePicker, Set, ReSet, Cancel;
	private ViewSwitcher switcher;
	String day, d;
	AlertDialog.Builder builder;
	View layout;
	ViewGroup container = null;
	MenuItem delete;

	/**
	 * Requires container to be set before the call. The date label comes from the inbox item, else
	 * from ReceiptDetailCrop.date for non-paid users, else from now. For paid users without an
	 * item, the labels are left untouched.
	 */
	public void setDateTimePickerAlert(Context context) {
		final LinearLayout datepicker = (LinearLayout) container.findViewById(R.id.datepicker);
		TextView monthname = (TextView) container.findViewById(R.id.monthname);
		monthname.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				datepicker.performClick();
			}
		});
		c = Calendar.getInstance();
		Date = (TextView) container.findViewById(R.id.date);

		if (mCurrentInboxItem != null) {
			sdf = new SimpleDateFormat("MMM dd yyyy", Locale.US);
			d = sdf.format(mCurrentInboxItem.date);
			calender = Calendar.getInstance();
			calender.setTime(mCurrentInboxItem.date);
				// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 indexes this
				// array.
				day = new String[] { "Sun", "Mon", "Tue", "Wed", "Thur", "Fri", "Sat" }[calender.get(Calendar.DAY_OF_WEEK) - 1];
			((TextView) container.findViewById(R.id.monthname)).setText(day + ", " + d);
			Date.setText(dfDate.format(mCurrentInboxItem.date));
		} else {
			try {
				if (!CropImage.isPaidUser) {
					if (ReceiptDetailCrop.date != null) {
						// Expects text like "dd-MMM-yyyy kk:mm", where kk is the 1-24 hour. If
						// parsing fails, the catch below leaves both labels with their previous
						// text.
						Date date = new SimpleDateFormat("dd-MMM-yyyy kk:mm", Locale.US).parse(ReceiptDetailCrop.date);
						Log.e("date", date + "");
						sdf = new SimpleDateFormat("MMM dd yyyy", Locale.US);
						d = sdf.format(date);
						calender = Calendar.getInstance();
						calender.setTime(date);

							day = new String[] { "Sun", "Mon", "Tue", "Wed", "Thur", "Fri", "Sat" }[calender.get(Calendar.DAY_OF_WEEK) - 1];
						((TextView) container.findViewById(R.id.monthname)).setText(day + ", " + d);

						Date.setText(dfDate.format(date));
					} else {
						sdf = new SimpleDateFormat("MMM dd yyyy", Locale.US);
						startCalender = Calendar.getInstance();
						d = sdf.format(startCalender.getTime());
						calender = Calendar.getInstance();
						day = new String[] { "Sun", "Mon", "Tue", "Wed", "Thur", "Fri", "Sat" }[calender.get(Calendar.DAY_OF_WEEK) - 1];
						((TextView) container.findViewById(R.id.monthname)).setText(day + ", " + d);
						// c was reset to now above, so this shows the current time.
						Date.setText(dfDate.format(c.getTime()));
					}

				}
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
		}

		dialog = new AlertDialog.Builder(context);
		getActivity();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View DateTimeView = inflater.inflate(R.layout.datetimepicker, null);
		dialog.setView(DateTimeView);

		switcher = (ViewSwitcher) DateTimeView.findViewById(R.id.DateTimePickerVS);
		DPic = (DatePicker) DateTimeView.findViewById(R.id.DatePicker);
		if (Build.VERSION.SDK_INT >= 11) {
			try {
				// Reflection hides the calendar view, leaving only the spinners. Any exception is
				// ignored and the default look stays.
				DPic.getClass().getMethod("setCalendarViewShown", boolean.class).invoke(DPic, false);
			} catch (Exception e) {

			}
		}

		TPic = (TimePicker) DateTimeView.findViewById(R.id.TimePicker);

		ShowDatePicker = (Button) DateTimeView.findViewById(R.id.SwitchToDate);
		ShowDatePicker.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only the button that leads to the hidden view stays enabled, so the switcher
				// cannot be stepped past its two children.
				switcher.showPrevious();
				ShowDatePicker.setEnabled(false);
				ShowTimePicker.setEnabled(true);
			}
		});
		ShowTimePicker = (Button) DateTimeView.findViewById(R.id.SwitchToTime);
		ShowTimePicker.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				switcher.showNext();
				ShowDatePicker.setEnabled(true);
				ShowTimePicker.setEnabled(false);
			}
		});

		Set = (Button) DateTimeView.findViewById(R.id.SetDateTime);
		Set.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Seconds and milliseconds are not reset. Because dfDate prints seconds, the label
				// keeps the seconds c already held.
				c.set(DPic.getYear(), DPic.getMonth(), DPic.getDayOfMonth(), TPic.getCurrentHour(),
						TPic.getCurrentMinute());
				sdf = new SimpleDateFormat("MMM dd yyyy", Locale.US);
				startCalender = Calendar.getInstance();
				d = sdf.format(c.getTime());
				calender = Calendar.getInstance();

				String[] weekDays = new String[] { "Sun", "Mon", "Tue", "Wed", "Thur", "Fri", "Sat" };
				day = weekDays[c.get(Calendar.DAY_OF_WEEK) - 1];

				((TextView) container.findViewById(R.id.monthname)).setText(day + ", " + d);
				Date.setText(dfDate.format(c.getTime()));
				alert.dismiss();
			}
		});

		ReSet = (Button) DateTimeView.findViewById(R.id.ResetDateTime);
		ReSet.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only moves the pickers to now. The labels change only when Set is pressed.
				c = Calendar.getInstance();
				DPic.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
				TPic.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
				TPic.setCurrentMinute(c.get(Calendar.MINUTE));
			}
		});

		Cancel = (Button) DateTimeView.findViewById(R.id.CancelDialog);
		Cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alert.dismiss();
			}
		});
		datepicker.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Seeds the pickers from the label. The label is always written with dfDate,
					// so it parses back; if it does not, c keeps its last value.
					c.setTime(dfDate.parse(((TextView) container.findViewById(R.id.date)).getText().toString()));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				DPic.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
				TPic.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
				TPic.setCurrentMinute(c.get(Calendar.MINUTE));
				alert.show();
			}
		});

		// The click handlers use alert only when clicked, which is after this assignment.
		alert = dialog.create();

	}

	public void setCameraOnClick(final Context mContext) {
		container.findViewById(R.id.open_camera).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ignores taps within 1500 ms of the last one. elapsedRealtime is not affected by
				// changes to the wall clock.
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1500) {
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				// Removes the previously captured local image before a new capture starts.
				if (receiptImagePath != null && new File(receiptImagePath).exists()) {
					new File(receiptImagePath).delete();
				}
				new MainActivity();
				if (MainActivity.exceedsLimit) {

					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setMessage(
							"You have reached the maximum image upload limit.Please upgrade to use this feature.");
					builder.setPositiveButton(getResources().getString(R.string.btn_yes),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {

									if (Global.dc.isConnectingToInternet()) {

										Intent UpgradeActivity = new Intent(mContext, WebViewUpgrade.class);
										UpgradeActivity.putExtra("UpgradeURl", Global.getBillingUrl(25, "PLUS"));

										// Only the ACCOUNTANTFREE plan opens the web upgrade page,
										// using the ACCOUNTANTPRO URL. Every other plan gets the
										// BASIC upgrade dialog.
										if (getActivity().getSharedPreferences("Settings",
												Context.MODE_PRIVATE).getString("planType", "FREE").equals("ACCOUNTANTFREE")) {
											UpgradeActivity.putExtra("UpgradeURl", Global.getBillingUrl(25, "ACCOUNTANTPRO"));

											startActivity(UpgradeActivity);

										} else {
											Global.showUpgradeDialog(getActivity(), "BASIC", "");
										}
									} else {
										Toast.makeText(getActivity(),
												getResources().getString(R.string.txt_errormsg_nointernet),
												Toast.LENGTH_LONG).show();
									}

								}
							});

					builder.setNegativeButton(getResources().getString(R.string.btn_no), null);
					AlertDialog alrt = builder.create();
					alrt.show();

					return;
				}
				String url = null;

				if (mCurrentInboxItem != null) {
					// Assumes receiptUrl is non-null whenever an item is present.
					url = mCurrentInboxItem.receiptUrl.trim();
				}
				String extention = "jpg";
				Global.existingImage = false;
				// The literal text "null" anywhere in the URL counts as having no receipt.
				if (url != null && !url.contains("null") && !url.equals("")) {
					// Takes the text after the last dot, e.g. ".../r/a.pdf" gives "pdf". With no
					// dot, lastIndexOf gives -1, so the whole URL is used.
					extention = url.substring(url.lastIndexOf('.') + 1);
				}
				// Documents skip the append prompt. Only all-lower and all-upper spellings match,
				// so "Pdf" takes the image path.
				if (extention.equals("doc") || extention.equals("DOC") || extention.equals("DOCX")
						|| extention.equals("docx") || extention.equals("pdf") || extention.equals("PDF")) {
					// Resets the capture counters so the scan starts with no snaps.
					InbuildCamera.snapcount = 0;
					AndroidCamera.snapcount = 0;
					FragmentViewContainer.Receipt_to_scan_upload = true;
					FragmentViewContainer.mngfarg.addFragment(3);
				} else {
					if (url != null && !url.contains("null") && !url.equals("")) {
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setMessage("Do you want to append to already existing receipt");
						builder.setPositiveButton(getResources().getString(R.string.btn_yes),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										InbuildCamera.snapcount = 0;
										AndroidCamera.snapcount = 0;
										String url = mCurrentInboxItem.receiptUrl.trim();
										if (url != null && !url.contains("null") && !url.equals("")) {
											new AsyncTask<String, String, Void>() {
												android.app.ProgressDialog dialog = null;
												boolean mResponseStatus = false;
												String extention = "";
												String urlstr = "";
												String filepath = "";
												Bitmap bm = null;

												protected void onPreExecute() {
													dialog = android.app.ProgressDialog.show(mContext, "",
															"Please wait", true);
													dialog.show();
													super.onPreExecute();
												};

												@Override
												protected Void doInBackground(String... params) {
													extention = params[0].substring(params[0].lastIndexOf('.') + 1);
													urlstr = params[0];
													// A null result means no local copy was found, and
													// the file is downloaded.
													filepath = Global.chkFileAvailability(params[0],
															"Receipts");
													if (filepath == null) {
														try {
															// Only the file-name part gets its spaces encoded,
															// e.g. ".../my receipt.jpg" gives
															// "my%20receipt.jpg".
															int lastIndexraw = urlstr.lastIndexOf('/') + 1;
															String urltoencode = urlstr.substring(0, lastIndexraw);
															String encodefilename = urlstr.substring(lastIndexraw)
																	.replaceAll(" ", "%20");

															URL imgUrl = new URL(urltoencode + encodefilename);
															HttpURLConnection conn = (HttpURLConnection) imgUrl
																	.openConnection();
															// 10 s each for connecting and for reading. A
															// timeout lands in the catch below.
															conn.setConnectTimeout(10 * 1000);
															conn.setReadTimeout(10 * 1000);
															InputStream is = conn.getInputStream();

															// filename holds the extension (default "jpg"),
															// while Filename holds the base name.
															String filename = "jpg";
															File receiptFile = null;

															if (params[0] != null && params[0].length() > 0) {
																if (params[0].lastIndexOf('.') != -1) {

																	filename = params[0]
																			.substring(params[0].lastIndexOf('.') + 1);
																}
															}
															String Filename = params[0];
															try {
																if (params[0].lastIndexOf('/') != -1) {
																	Filename = params[0]
																			.substring(params[0].lastIndexOf('/') + 1);
																}

																if (Filename.lastIndexOf('.') != -1) {
																	// Removes every occurrence of the extension text,
																	// not only the suffix. The filter then drops the dot
																	// and spaces and lowercases the rest, e.g. "Scan
																	// 1.jpg" gives "scan1".
																	Filename = Filename.replace(
																			Filename.substring(
																					Filename.lastIndexOf('.') + 1),
																			"");

																	Filename = Filename.replaceAll("[^a-zA-Z0-9-_]",
																			"").toLowerCase();
																} else {
																	Filename = Filename.replaceAll("[^a-zA-Z0-9-_]",
																			"").toLowerCase();
																}
															} catch (Exception e) {
																e.printStackTrace();
															}

															String dstrPhoto = Environment
																	.getExternalStorageDirectory().toString();
															// Saved under external storage in
															// APP_FOLDER/Receipts, and the directories are
															// created if absent.
															File curPhoto = new File(dstrPhoto + "/"
																	+ Global.APP_FOLDER + "/Receipts/");
															curPhoto.mkdirs();
															receiptFile = new File(curPhoto, Filename + "." + filename);

															FileOutputStream fos = new FileOutputStream(receiptFile);

															byte[] buffer = new byte[1024];
															int len1 = 0;
															while ((len1 = is.read(buffer)) != -1) {
																fos.write(buffer, 0, len1);
															}
															filepath = receiptFile.getAbsolutePath();
														} catch (Exception e) {
															// On any failure, params[0] is used only if it
															// already names an existing local file. Otherwise
															// filepath stays null.
															e.printStackTrace();
															File localReceipts = new File(params[0]);
															if (localReceipts.exists()) {
																filepath = params[0];
															}
														}
													}
													return null;
												}

												@Override
												protected void onPostExecute(Void result) {

													if (dialog != null)
														dialog.dismiss();
													// Every branch opens fragment 3. Only non-document
													// files also get a bitmap.
													if (filepath != null) {
														if (extention.equalsIgnoreCase("pdf")
																|| extention.equalsIgnoreCase("doc")
																|| extention.equalsIgnoreCase("docx")) {
															FragmentViewContainer.Receipt_to_scan_upload = true;
															FragmentViewContainer.mngfarg.addFragment(3);
														} else {
															try {
																FragmentViewContainer.Receipt_to_scan_upload = true;
																FragmentViewContainer.mngfarg.addFragment(3);
																// onPostExecute runs on the main thread, so this
																// Handler posts there. ScanAndUpload.lastimage is
																// set 1000 ms after the fragment is added.
																new Handler().postDelayed(new Runnable() {
																	@Override
																	public void run() {
																		String url = mCurrentInboxItem.receiptUrl.trim();
																		ScanAndUpload.lastimage = BitmapFactory
																				.decodeFile(filepath);
																	}
																}, 1000);

															} catch (Exception e) {
																FragmentViewContainer.Receipt_to_scan_upload = true;
																FragmentViewContainer.mngfarg.addFragment(3);
															}

														}

													} else {
														FragmentViewContainer.Receipt_to_scan_upload = true;
														FragmentViewContainer.mngfarg.addFragment(3);

													}
													super.onPostExecute(result);
												};
											}.execute(new String[] { url });
										} else {

											FragmentViewContainer.Receipt_to_scan_upload = true;
											FragmentViewContainer.mngfarg.addFragment(3);

										}
									}
								});

						builder.setNegativeButton(getResources().getString(R.string.btn_no),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										FragmentViewContainer.Receipt_to_scan_upload = true;
										FragmentViewContainer.mngfarg.addFragment(3);

									}
								});
						AlertDialog alrt = builder.create();
						alrt.show();

					} else {
						InbuildCamera.snapcount = 0;
						AndroidCamera.snapcount = 0;
						FragmentViewContainer.Receipt_to_scan_upload = true;
						FragmentViewContainer.mngfarg.addFragment(3);

					}

				}
			}
		});
	}
}
