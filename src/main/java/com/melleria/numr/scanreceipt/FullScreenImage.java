/*
 * Shows one receipt full screen from either a local file or a remote URL. When the extra
 * "receiptImagePath" is present, onCreate decodes that file at once; otherwise the LoadImage task
 * looks for a stored copy, downloads the "receiptUrl" extra if there is none, and then shows the
 * image or hands PDF and Word files to an outside viewer. The fields filepath and bm are shared by
 * onCreate, the task, doShare and onDestroy, so sharing only works once filepath has been set by
 * one of these paths. The bitmap held in bm is recycled when the activity is destroyed.
 */
package com.melleria.numr.scanreceipt;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FullScreenImage extends BaseActivity {

	ProgressBar pb = null;
	ImageViewTouch imgvt = null;

	String filepath = null;
	Bitmap bm = null;
	LoadImage imgAsync;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.singleimage);
		imgvt = (ImageViewTouch) findViewById(R.id.imageviewtouch);
		setTitle("");

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		imgAsync = new LoadImage();

		pb = (ProgressBar) findViewById(R.id.progressBar1);
		if (imgvt != null) {
			// Passes the display's width and height in pixels to the zoomable view.
			imgvt.setSize(
					getResources().getDisplayMetrics().widthPixels,
					getResources().getDisplayMetrics().heightPixels);
		}

		Bundle b = getIntent().getExtras();
		if (null != b) {
			if (b.getString("receiptImagePath") != null) {
				filepath = b.getString("receiptImagePath");
				bm = BitmapFactory.decodeFile(filepath);
				if (bm == null) {
					Toast.makeText(this, "Error While Loading", Toast.LENGTH_LONG).show();
					if (imgvt != null) {
						imgvt.setImageDrawable(getResources().getDrawable(R.drawable.receipt));
					}
				}
				try {
					// If decoding fails, bm is null and this throws after the placeholder is
					// shown.
					if (imgvt != null && !bm.isRecycled()) {

						imgvt.setImageBitmap(bm);
					} else {
						// Reached when the view is missing or the bitmap was already recycled;
						// closes the screen instead of showing nothing.
						onBackPressed();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// No local path was given, so the image is fetched off the UI thread from the URL
				// extra.
				imgAsync.execute(getIntent().getStringExtra("receiptUrl"));
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.single_image_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_add) {

			doShare();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	private void doShare() {
		Intent i = new Intent(Intent.ACTION_SEND);

		i.setType("image/png");
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		// While the task is still running, filepath may still be changing, so sharing is refused
		// until the download ends.
		if (imgAsync != null
				&& imgAsync.getStatus() == AsyncTask.Status.RUNNING) {
			Toast.makeText(this, "Please wait for image to download",
					Toast.LENGTH_LONG).show();
		} else {
			if (filepath != null) {
				File imageFile = new File(filepath);

				if ((android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)) {
					i.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(
							getBaseContext(),
							getBaseContext().getApplicationContext()
									.getPackageName() + ".provider", imageFile));
					i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				} else {
					i.putExtra(Intent.EXTRA_STREAM,
							Uri.parse("file://" + filepath));
				}

				startActivity(Intent.createChooser(i, "Share via"));

			}
		}
	}

	@Override
	public boolean onSupportNavigateUp() {
		finish();
		return true;
	}

	
	/**
	 * Logs close failures rather than throwing, so the finally block below can still close the
	 * other stream and disconnect.
	 */
	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// bm is shared with LoadImage; recycling frees the bitmap's memory, and nulling it stops
		// later use of the recycled bitmap.
		if (bm != null) {
			bm.recycle();
			bm = null;
		}
		super.onDestroy();
	}

	/**
	 * doInBackground sets filepath, bm and extention on a worker thread; onPostExecute reads them
	 * on the UI thread to choose between the image view and an outside viewer.
	 */
	public class LoadImage extends AsyncTask<String, String, Void> {
		android.app.ProgressDialog dialog = null;
		boolean mResponseStatus = false;
		/**
		 * Used as the saved file's extension when the URL's last path part has no dot.
		 */
		String extention = "jpg";
		String urlstr = "";

		@Override
		protected void onPreExecute() {
			if (imgvt != null) {
				imgvt.setVisibility(View.GONE);
			}
			pb.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {
			urlstr = params[0];
			// A non-null result is taken as the path of a stored copy and decoded without any
			// network access.
			filepath = Global.chkFileAvailability(params[0],"Receipts");

			try {
				if (filepath != null) {
					bm = BitmapFactory.decodeFile(filepath);
				}
			} catch (OutOfMemoryError ex) {
				ex.printStackTrace();

			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// A download happens when there is no stored copy or the stored copy could not be
			// decoded.
			if (filepath == null || (filepath != null && bm == null)) {
				HttpURLConnection ucon = null;
				InputStream is = null;
				FileOutputStream outStream = null;
				try {
					urlstr = urlstr.split("\\?")[0];
					// Encode spaces in the file name part of the URL
					URL url = new URL(urlstr.substring(0,
							(urlstr.lastIndexOf('/') + 1))
							+ urlstr.substring((urlstr.lastIndexOf('/') + 1))
									.replaceAll(" ", "%20"));
					ucon = (HttpURLConnection) url
							.openConnection();
					ucon.setConnectTimeout(10000);
					ucon.setReadTimeout(10000);

					is = ucon.getInputStream();

					String partname = params[0].split("\\?")[0];
					if (partname != null && partname.length() > 0
							&& partname.lastIndexOf('.') > partname.lastIndexOf('/')) {
						extention = partname.substring(partname
								.lastIndexOf('.') + 1);
					}
					try {
						if (partname.lastIndexOf('/') != -1)
							partname = partname.substring(partname
									.lastIndexOf('/') + 1);

						// For "Receipt 1.JPG", filext is "JPG", so replace gives "Receipt 1.", and
						// the filter then lower-cases it and keeps only letters, digits, '-' and
						// '_', giving "receipt1".
						if (partname.lastIndexOf('.') != -1) {
							String filext = partname.substring(partname
									.lastIndexOf('.') + 1);
							partname = partname.replace(filext, "");
							partname = partname.replaceAll("[^a-zA-Z0-9-_]", "")
									.toLowerCase();
						} else {
							partname = partname.replaceAll("[^a-zA-Z0-9-_]",
									"").toLowerCase();
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}

					// The download is written to the Receipts folder under the app folder on
					// external storage, and mkdirs creates that folder when it is missing.
					String fpath = Environment
							.getExternalStorageDirectory().toString();
					File dirpath = new File(fpath + "/"
							+ Global.APP_FOLDER + "/Receipts/");
					File path = dirpath;
					path.mkdirs();
					File file = new File(path, partname + "." + extention);
					// FileOutputStream truncates any file with the same name, so a repeat download
					// replaces the earlier copy.
					outStream = new FileOutputStream(file);
					byte[] buffer = new byte[1024];
					int bytesRead = 0;
					while ((bytesRead = is.read(buffer)) != -1) {
						outStream.write(buffer, 0, bytesRead);
					}
					// filepath changes only after the whole stream has been copied, so an error
					// before this line leaves the earlier value.
					filepath = file.getAbsolutePath();
				}

				catch (Exception ex) {
					ex.printStackTrace();
					// If the download fails but the parameter names a file that exists on the
					// device, that file is used instead.
					if (new File(params[0]).exists()) {
						filepath = params[0];
					}
				} finally {
					closeQuietly(outStream);
					closeQuietly(is);
					if (ucon != null) {
						ucon.disconnect();
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (filepath != null) {
				// Document types are never decoded as bitmaps; they are opened through an
				// ACTION_VIEW intent and this screen then closes.
				if (extention.equalsIgnoreCase("pdf")
						|| extention.equalsIgnoreCase("doc")
						|| extention.equalsIgnoreCase("docx"))

				{
					Intent intent = new Intent();
					intent.setAction(android.content.Intent.ACTION_VIEW);
					File file = new File(filepath);
					if (extention.equalsIgnoreCase("doc")
							|| extention.equalsIgnoreCase("docx")) {
						if ((android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)) {
							// This authority is fixed, while the PDF branch derives its authority
							// from the package name. The two agree only when the package is
							// com.melleria.numr.scanreceipt.
							Uri apkURI = FileProvider.getUriForFile(
									getBaseContext(), "com.melleria.numr.scanreceipt.provider",
									file);
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							intent.setDataAndType(apkURI, "application/msword");
						} else {
							intent.setDataAndType(Uri.fromFile(file),
									"application/msword");
						}
						startActivity(intent);
					}

					if (extention.equalsIgnoreCase("pdf")) {
						if ((android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)) {
							Uri apkURI = FileProvider.getUriForFile(
									getBaseContext(),
									getBaseContext().getApplicationContext()
											.getPackageName() + ".provider",
									file);
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							intent.setDataAndType(apkURI, "application/pdf");
						} else {
							intent.setDataAndType(Uri.fromFile(file),
									"application/pdf");
						}
						startActivity(intent);
					}
					FullScreenImage.this.finish();
				} else {
					try {
						// Image files are decoded again here because the download branch only
						// saves the bytes.
						bm = BitmapFactory.decodeFile(filepath);
						if (bm == null) {
							Toast.makeText(FullScreenImage.this, "Error While Loading",
									Toast.LENGTH_LONG).show();
							if (imgvt != null) {
								imgvt.setImageDrawable(getResources().getDrawable(
										R.drawable.receipt));
							}
						}
					} catch (OutOfMemoryError ex) {
						ex.printStackTrace();
						// When the bitmap needs more memory than is available, the user is asked
						// whether to open the original URL in a browser.
						AlertDialog.Builder builder = new AlertDialog.Builder(
								FullScreenImage.this);
						builder.setMessage(
								"This receipt is too long to be displayed in the app view. Click OK to view in browser.")
								.setPositiveButton(
										"Yes",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												FullScreenImage.this.finish();
												String link = getIntent().getStringExtra("receiptUrl");
												// Only a URL extra that starts with "http" is
												// opened, and only when Global.dc reports a
												// connection.
												if (link == null || !link.startsWith("http")) {
													Toast.makeText(FullScreenImage.this, "Error While Loading",
															Toast.LENGTH_LONG).show();
												} else if (Global.dc
														.isConnectingToInternet()) {
													Intent intent = new Intent(
															Intent.ACTION_VIEW,
															Uri.parse(link));
													startActivity(intent);

												} else {
													Toast.makeText(
															FullScreenImage.this,
															"You are running in offline mode. Please make sure you have an internet connection and try again.",
															Toast.LENGTH_LONG)
															.show();
												}
											}
										})
								.setNegativeButton(
										"No",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												FullScreenImage.this.finish();
											}
										});

						builder.create().show();
					}

					try {
						if (imgvt != null && !bm.isRecycled()) {
							imgvt.setImageBitmap(bm);

						} else {
							onBackPressed();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			} else {
				// Neither a stored copy, a download nor an existing local file gave a path, so the
				// placeholder receipt drawable is shown.
				Toast.makeText(FullScreenImage.this, "Error While Loading",
						Toast.LENGTH_LONG).show();
				imgvt.setImageDrawable(getResources().getDrawable(
						R.drawable.receipt));
			}
			// Undoes onPreExecute by showing the image view again and hiding the progress bar,
			// whichever branch ran above.
			if (imgvt != null) {

				imgvt.setVisibility(View.VISIBLE);
			}
			pb.setVisibility(View.GONE);
			super.onPostExecute(result);
		}
	}

}
