/*
 * Fetches a logo or receipt thumbnail in the background, saves it through Global.saveImage and
 * records the saved path in Global.mBitmapHolder under the input string, then shows it in the
 * ImageView. Callers must call setImageView and setProgressBar before execute, since onPreExecute
 * uses both views and doInBackground takes resources from the view's context. A callIndex of 3
 * selects the Logos folder and the logo placeholder, and any other value uses Thumnail. Two fixed
 * names load bundled images instead of downloading, and an empty or failed download stores a
 * placeholder under the same key.
 */
package com.melleria.numr.scanreceipt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.net.MalformedURLException;

public class DownloadImage extends AsyncTask<String, Void, String> {

	/**
	 * Stays at -1 unless set, and the "No Receipt" shortcut below applies only at this default.
	 */
	int callIndex = -1;

	ImageView im = null;
	ProgressBar pb = null;

	Context mcontext = null;

	public DownloadImage() {

	}

	public void setCallIndex(int callIndex) {
		this.callIndex = callIndex;
	}

	public void setImageView(ImageView im) {
		this.im = im;
		this.mcontext = im.getContext();
	}

	public void setProgressBar(ProgressBar pb) {
		this.pb = pb;
	}

	@Override
	protected void onPreExecute() {

		im.setImageBitmap(null);
		pb.setVisibility(View.VISIBLE);

		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params) {

		// The two named keys are not URLs: they load bundled drawables and pass false as the last
		// saveImage argument, as a successful download does, while the fallback placeholders pass
		// true.
		if (params[0].equals("No Logo Blue") && callIndex == 3) {
			Bitmap bitmap = BitmapFactory.decodeResource(
					this.mcontext.getResources(), R.drawable.no_logo_blue);

			String bitMapPath = Global.saveImage(bitmap, params[0], "Logos",
					false);
			Global.mBitmapHolder.put(params[0], bitMapPath);

		} else if (params[0].equals("No Receipt") && callIndex == -1) {
			Bitmap bitmap = BitmapFactory.decodeResource(
					this.mcontext.getResources(), R.drawable.no_receipt);

			String bitMapPath = Global.saveImage(bitmap, params[0],
					"Thumnail", false);

			Global.mBitmapHolder.put(params[0], bitMapPath);

		} else {
			try {

				Bitmap bitmap = Global.getBitMapFromUrl(params[0]);

				if (bitmap != null) {
					if (callIndex == 3) {
						String bitMapPath = Global.saveImage(bitmap, params[0],
								"Logos", false);
						Global.mBitmapHolder.put(params[0], bitMapPath);
					} else {
						String bitMapPath = Global.saveImage(bitmap, params[0],
								"Thumnail", false);
						Global.mBitmapHolder.put(params[0], bitMapPath);
					}

				} else {
					// Nothing was downloaded, so store a placeholder image
					if (callIndex == 3) {
						Bitmap bitmap1 = BitmapFactory.decodeResource(
								this.mcontext.getResources(),
								R.drawable.no_logo_blue);

						String bitMapPath = Global.saveImage(bitmap1,
								params[0], "Logos", true);
						Global.mBitmapHolder.put(params[0], bitMapPath);
					} else {
						Bitmap bitmap1 = BitmapFactory.decodeResource(
								this.mcontext.getResources(),
								R.drawable.no_thumnail);

						String bitMapPath = Global.saveImage(bitmap1,
								params[0], "Thumnail", true);
						Global.mBitmapHolder.put(params[0], bitMapPath);
					}

				}

			} catch (MalformedURLException e) {
				if (callIndex == 3) {
					Bitmap bitmap1 = BitmapFactory.decodeResource(
							this.mcontext.getResources(), R.drawable.no_logo_blue);

					String bitMapPath = Global.saveImage(bitmap1, params[0],
							"Logos", true);
					Global.mBitmapHolder.put(params[0], bitMapPath);
				} else {
					Bitmap bitmap = BitmapFactory.decodeResource(
							this.mcontext.getResources(), R.drawable.no_receipt);

					String bitMapPath = Global.saveImage(bitmap, params[0],
							"Thumnail", true);
					Global.mBitmapHolder.put(params[0], bitMapPath);
				}
				e.printStackTrace();
			} catch (Exception e) {

				// On any other failure, store a placeholder image

				if (callIndex == 3) {
					Bitmap bitmap = BitmapFactory.decodeResource(
							this.mcontext.getResources(), R.drawable.no_logo_blue);

					String bitMapPath = Global.saveImage(bitmap, params[0],
							"Logos", true);
					Global.mBitmapHolder.put(params[0], bitMapPath);
				} else {
					Bitmap bitmap = BitmapFactory.decodeResource(
							this.mcontext.getResources(), R.drawable.no_thumnail);

					String bitMapPath = Global.saveImage(bitmap, params[0],
							"Thumnail", true);
					Global.mBitmapHolder.put(params[0], bitMapPath);
				}

				e.printStackTrace();
			}
		}

		// Returns the key rather than a bitmap, and onPostExecute looks the saved path up again,
		// so every branch above has to store an entry under it.
		return params[0];
	}

	@Override
	public void onPostExecute(String word) {

		// Nothing is shown unless both views were set; otherwise the image is decoded from disk on
		// the main thread, and the inbox, if one is registered, is told to refresh.
		if (im != null && pb != null) {

			im.setImageBitmap(BitmapFactory.decodeFile(Global.mBitmapHolder
					.get(word)));
			im.setVisibility(View.VISIBLE);
			pb.setVisibility(View.INVISIBLE);
			if (Inbox.refresh != null) {
				Inbox.refresh.notifyInboxDataChanged();
			}
		}
		super.onPostExecute(word);
	}
}
