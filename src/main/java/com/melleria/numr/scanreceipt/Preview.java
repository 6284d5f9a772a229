/*
 * Full-screen preview of one receipt image, shown in a zoomable WebView as an HTML page whose
 * single image is as wide as the screen less 16 dp. The path comes from the receiptImagePath
 * extra; the marker value manualreceipt selects a stored manual receipt file instead, saving a
 * placeholder image first if that file is missing. The previous and next controls ask
 * FragmentViewContainer.mngfarg to show another gallery image, passing 1 and 0 respectively, and
 * then close this preview.
 */
package com.melleria.numr.scanreceipt;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.File;

public class Preview extends Activity
{
	WebView mWebView = null;
	String filepath = null;
	Bitmap bm = null;

	/**
	 * Scales by the screen's horizontal physical dpi over the 160 dpi baseline and rounds, so 16
	 * dp at an xdpi of 320 gives 16 * 2.0 = 32 px.
	 */
	public int dpToPx(int dp) {
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
		return px;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.overlay);
		View cancel = findViewById(R.id.close);
		cancel.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				Preview.this.finish();
			}
		});

		View previmage= findViewById(R.id.pre_img);
		previmage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {

				FragmentViewContainer.mngfarg.showGallaryImage(1);
				Preview.this.finish();
			}
		});

		View nextimage=findViewById(R.id.nex_img);
		nextimage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {

				FragmentViewContainer.mngfarg.showGallaryImage(0);
				Preview.this.finish();

			}
		});
		mWebView = (WebView) findViewById(R.id.WebView);
		mWebView.setInitialScale(1);
		WebSettings mWebSettings = mWebView.getSettings();
		mWebSettings.setAllowFileAccess(true);
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setLoadWithOverviewMode(true);
		mWebSettings.setBuiltInZoomControls(true);
		mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		mWebSettings.setUseWideViewPort(true);
		mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		Bundle bundla = getIntent().getExtras();
		// Nothing is loaded when there are no extras or no receiptImagePath, so the WebView stays
		// empty.
		if(bundla!=null){
			if(bundla.getString("receiptImagePath") != null){

				if (bundla.getString("receiptImagePath").equals("manualreceipt")) {

					File root = new File(Global.extStorageDirectory + "/"+ Global.APP_FOLDER+"/TempFile/");
					File gpxFile = new File(root, "ManualReceipt.jpg");
					if(gpxFile.exists()){
						 filepath=gpxFile.getAbsolutePath();
                        filepath = "file://" + filepath;
					}
					else {
						// No saved manual receipt yet: store the placeholder image and show that
						filepath = Global.saveImage(BitmapFactory.decodeResource(getResources(),R.drawable.no_paper),"ManualReceipt.jpg", "TempFile",false);
						filepath = "file://" + filepath;
					}
				}
				else
					filepath = bundla.getString("receiptImagePath");
				WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
				Display display = wm.getDefaultDisplay();
				int screenWidth = display.getWidth();
				// htmlEncode escapes the path so quotes or angle brackets in it cannot break out
				// of the src attribute; on a 1080 px wide screen with 16 dp = 32 px the image
				// width is 1048px.
				String mDataA = "<html><head></head> <meta name='viewport' content='target-densitydpi=device-dpi,initial-scale=1,minimum-scale=1,user-scalable=yes'/><body style=\"margin: 0; padding: 0  width:100%; height: 100%; \"><img  border=\"0\" margin:\"0\" padding:\"0\" src=\""+TextUtils.htmlEncode(filepath)+"\" width=\""+(screenWidth - dpToPx(16))+"px\"></body></html>";

				mWebView.loadDataWithBaseURL("", mDataA, "text/html", "utf-8", "");

			}
		}

	}

}
