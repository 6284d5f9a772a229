/*
 * Drives receipt capture as a Fragment: it launches a camera activity with request code 1, takes
 * each capture from the Global singleton, may convert it to grey, and stacks successive captures
 * into the static lastimage shown in a zoomable view. The append and retake buttons store an
 * end-part strip in Global, cut from the bottom of the latest capture or of the trimmed stack,
 * then relaunch the camera. Uploading a new receipt runs UploadImage, which saves the image and
 * sends either a plain image upload or the OCR JSON in postjson. Editing an existing receipt only
 * saves the image and hands its path to FragmentViewContainer.mngfarg. Much of the state is
 * static, so recyclePreviousImage and createView reset what every instance sees.
 */
package com.melleria.numr.scanreceipt;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanAndUpload extends Fragment {
    /**
     * The stacked image of all captures so far. It is static, so it outlives a single fragment
     * instance; showScanScreen, the retake handler and the upload paths all read and replace it.
     */
    public static Bitmap lastimage=null;
	/**
	 * OCR result for the receipt. When non-null, UploadImage may send it as JSON with receiptUrl
	 * added instead of doing a plain image upload; createView clears it.
	 */
	public static JSONObject postjson=null;
	public static Boolean previewcheck = true;	
	/**
	 * Set in createView; onUploadFromEdit clicks this fragment's upload button, so an edit screen
	 * can trigger the same upload path.
	 */
	public static EditCallBack ecallb;
	public static boolean isEditImg = false;
	
	ImageViewTouch picturetoshow = null;
	String filename = null;
	String receiptid = null;
	Intent in = null;
    SharedPreferences settings = null;
	String cameraoption = "";
    TextView appendbutton = null;
    TextView upload = null;
    MemoryCache memoryCache =new MemoryCache();
    public static Boolean existTwo = false;

    /**
     * Sequence number passed to Global.saveReceiptImage. UploadImage increments it after each
     * save, and recyclePreviousImage and a successful finish put it back to 1.
     */
    public int filecount = 1;
    String result = null;
    Context mContext = null;
    ViewGroup container = null;
    /**
     * Copied into receiptid and into the camera intent's "receiptid" extra; when non-empty,
     * createView puts the screen into edit mode with a "Done" button.
     */
    String receiptidval="";

    /**
     * OCR fields shared through static state; createView and retake reset them, and an empty
     * ocredRetailer affects which upload call UploadImage makes.
     */
    public static String ocredRetailer = null;
    public static String ocredDate = null;
    public static String ocredTotal = null;
    public static String ocredTax = null;
	/**
	 * Drops every held image: clears the view, the static stack and both Global bitmaps, then
	 * requests garbage collection before resetting previewcheck and filecount.
	 */
	public void recyclePreviousImage() {
        setLastImage(null);
        lastimage = null;
        Global.getInstance().setBitmap(null);
        Global.getInstance().setBitmapendpart(null);
        // If System.gc throws, the failure is reported to the server as request type 15 on a new
        // thread, because the network call must not run on the caller's thread.
        try {
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
            new Thread(new Runnable() {
                public void run() {
                    SimpleDateFormat sdf1 = new SimpleDateFormat(
                            "MM-dd-yyyy HH:mm:ss a z");
                    // Timestamps in these reports are formatted in UTC.
                    sdf1.setTimeZone(TimeZone.getTimeZone("GMT+0000"));
                    long now1 = System.currentTimeMillis();
                    String DateString = sdf1.format(now1);
                    Log.e("", "Error LogVV Response" + Global
                            .makeServerCallJsonResponse(15, "userPID="
                                    + MainActivity.sUserPID + "&deviceDetails="
                                    + MainActivity.sUsername + "||" + DateString + "|"

                                    + "Model:" + android.os.Build.MODEL
                                    + "|Android Version:"
                                    + android.os.Build.VERSION.RELEASE
                                    + "|MajorVersion" + android.os.Build.ID
                                    + "|Manufacturer:" + android.os.Build.MANUFACTURER
                                    + "|NumrAndroid Version:" + Global.getVersionInfo(mContext)
                                    +"&errorLog=ERR-xxxxx:ERR-00006-Garbage Collection Failes|StackTrace: "
                                    + Global.errorTrace(e)));
                }
            }).start();
        }
        previewcheck = true;
        filecount = 1;
    }
	
	/**
	 * Inflates the layout without a parent and keeps it in the field, since every click handler
	 * looks its views up there; createView ends by starting the camera, so it opens as soon as the
	 * view exists.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		container = (ViewGroup) inflater.inflate(
				R.layout.scan, null);

		// Set the title view
		getActivity().setTitle("");
		// The parameter named container is reused for the inflated view, so this assigns the
		// inflated layout, not the parent, to the field.
		this.container = container;
		mContext=container.getContext();
        createView();
		return container;
	}

    /**
     * Resets the shared capture state, picks the camera activity from the "Select Camera App"
     * setting, wires the buttons, and launches the first capture.
     */
    protected void createView() {
        recyclePreviousImage();
        ocredRetailer = "";
        ocredTotal = "";
        postjson = null;
        Scan_Upload_Edit_Page.sc_rdc=null;
        settings = mContext.getSharedPreferences(
                "Settings", 0);
        Global.mBitmapHolder.clear();
        // Only the exact value "Device App" selects InbuildCamera; anything else, including the
        // default "NumReceipt App", selects AndroidCamera.
        cameraoption = settings.getString("Select Camera App",
                "NumReceipt App");
        Global.getInstance().setBitmapendpart(null);
        previewcheck =true;
        if (cameraoption.equals("Device App")) {
            in = new Intent(mContext, InbuildCamera.class);
        } else {
            in = new Intent(mContext,
                    AndroidCamera.class);
        }

        in.putExtra("receiptid", receiptidval);

        picturetoshow = ((ImageViewTouch) container
                .findViewById(R.id.imageviewtouch));
        receiptid=receiptidval;

        appendbutton = ((TextView) container.findViewById(R.id.append));

        // Append cuts the bottom sixth of the latest capture, rotates it 90 degrees, stores it as
        // the Global end part and relaunches the camera. For a 1200-pixel-high capture, 1200/6 =
        // 200, so rows 1000 to 1199 are kept at full width, giving a strip 200 wide after
        // rotation.
        appendbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Size and memory details go to the debug string and log only while a connection
                // is available.
                if (Global.dc
                        .isConnectingToInternet()) {
                    Global.debugstment = Global.debugstment + " mm-camera:Last combined image size "+memoryCache.getSizeInBytes(lastimage);
                    Log.e("", " mm-camera:Last combined image size "+memoryCache.getSizeInBytes(lastimage));
                    Global.debugstment = Global.debugstment + " mm-camera:Captured image size "+memoryCache.getSizeInBytes(Global.getInstance().getBitmap());
                    Log.e("", " mm-camera:Captured image size "+memoryCache.getSizeInBytes(Global.getInstance().getBitmap()));
                    Global.debugstment = Global.debugstment + " mm-camera:append count "+AndroidCamera.snapcount;
                    Log.e(""," mm-camera:append count "+AndroidCamera.snapcount);
                }

                Bitmap bmp = Global.getInstance().getBitmap();
                Log.e("SCAN","SCAN:after get global bitmap");

                Bitmap bmpend = Bitmap.createBitmap(bmp, 0,
                        bmp.getHeight() - (bmp.getHeight()/6),
                        bmp.getWidth(),
                        bmp.getHeight()/6);
                Log.e("SCAN","SCAN:created bitmap end part");

                Matrix matrix = new Matrix();
                matrix.postRotate(90);
                bmpend = Bitmap.createBitmap(bmpend,0,0,bmpend.getWidth(), bmpend.getHeight(), matrix,true);
                Global.getInstance().setBitmapendpart(bmpend); // setting the bitmap
                Log.e("SCAN","SCAN:rotated bitmap endpart");
                Global.debugstment = Global.debugstment + " mm-camera:end part image size "+memoryCache.getSizeInBytes(Global.getInstance().getBitmapendpart());
                Log.e("", " mm-camera:end part image size "+memoryCache.getSizeInBytes(Global.getInstance().getBitmapendpart()));
                Global.debugstment = Global.debugstment + " mm-camera:end part image size " + " mm-camera:available memory "+calcAvailableMemory();
                Log.e("", " mm-camera:available memory "+calcAvailableMemory());

                // Same request code 1 as every other camera launch in this class.
                startActivityForResult(in, 1);
                Log.e("SCAN","SCAN:started camera activvity to append");
            }
        });
        ((TextView) container.findViewById(R.id.retake)).setOnClickListener(new View.OnClickListener() {

            // Retake removes the last capture from the stack by keeping its top (stack height
            // minus capture height) rows, then rebuilds the end part from the bottom of what
            // remains. Example: stack 3000, capture 1000 gives 2000 kept rows and a strip from row
            // 1834 with height 166, since 1000/6 = 166. If no rows would remain, the stack is
            // cleared and capture starts over.
            @Override
            public void onClick(View v) {
                ocredRetailer = "";
                ocredTotal = "0.0";

                 Bitmap bmp = Global.getInstance().getBitmap();
                if (lastimage != null && (lastimage.getHeight()-bmp.getHeight())>0) {
                    lastimage=Bitmap.createBitmap(lastimage, 0, 0,
                            lastimage.getWidth(), (lastimage.getHeight()-bmp.getHeight()));
                    Matrix matrix = new Matrix();
                    Bitmap bmpend=lastimage;
                    bmpend = Bitmap.createBitmap(lastimage, 0,
                            lastimage.getHeight()-(bmp.getHeight()/6),
                            lastimage.getWidth(),
                            bmp.getHeight()/6);
                    matrix.postRotate(90);
                    bmpend = Bitmap.createBitmap(bmpend,0,0,bmpend.getWidth(), bmpend.getHeight(), matrix,true);
                    Global.getInstance().setBitmapendpart(bmpend); // setting the bitmap
                }
                else{
                    lastimage=null;
                }

                startActivityForResult(in, 1);
            }
        });

        upload = ((TextView) container.findViewById(R.id.upload));
        // A non-empty receipt id means editing an existing receipt: the button reads "Done" and
        // isEditImg is set for other screens to read.
        if(receiptid!=null && !receiptid.equals("")){
            upload.setText("Done");
            isEditImg = true;
        } else {
            isEditImg = false;
        }

        ecallb = new EditCallBack() {

            @Override
            public void onUploadFromEdit() {
                container.findViewById(R.id.upload).performClick();
            }
        };

        // The button is disabled at once so repeated taps do not start a second save. It is
        // enabled again in UploadImage.onPostExecute for "Finish", or in the edit path when there
        // is no image.
        upload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                upload.setEnabled(false);

                if(receiptid==null || receiptid.equals("")){

                    // For a new receipt the stack is greyscaled by plan type and uploaded with
                    // status "Finish"; with no image the screen just goes back.
                    if (lastimage != null) {

                        lastimage = greyScaler(lastimage);
                        UploadImage upi=new UploadImage();
                        upi.setStatus("Finish");
                        upi.execute();

                    }else{
                        FragmentViewContainer.mngfarg.goBack();
                    }
                }
                else{

                    // The edit path is posted to a Handler on the current thread, so it runs after
                    // this click returns. It saves the image as "Finish", gives the path to
                    // mngfarg and pops the back stack through the entry named "en". Any exception,
                    // including IllegalStateException from popping, falls back to
                    // replaceFragment(2).
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            if (lastimage != null) {
                                try {
                                    FragmentViewContainer.mngfarg.setReceiptImage(Global.saveReceiptImage(lastimage,
                                            filecount, "Finish"));
                                    getActivity().getSupportFragmentManager().popBackStack("en", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                } catch (IllegalStateException ise){
                                    FragmentViewContainer.mngfarg.replaceFragment(2);
                                } catch (Exception e){
                                    FragmentViewContainer.mngfarg.replaceFragment(2);
                                }
                            } else {
                                upload.setEnabled(true);
                            }
                        }
                    };

                    Handler handler = new Handler();
                    handler.post(runnable);


                }
            }
        });



        // Next starts a fresh receipt: it clears the old images, reads the camera setting again so
        // a change since createView applies, relaunches the camera and swaps the success lines
        // back for the buttons.
        container.findViewById(R.id.next).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        recyclePreviousImage();
                        cameraoption = settings.getString("Select Camera App",
                                "NumReceipt App");
                        if (cameraoption.equals("Device App")) {
                            in = new Intent(mContext,
                                    InbuildCamera.class);
                        } else {
                            in = new Intent(mContext,
                                    AndroidCamera.class);
                        }
                        in.putExtra("receiptid", receiptidval);
                        startActivityForResult(in, 1);
                        container.findViewById(R.id.bottom_success_lines).setVisibility(View.GONE);
                        container.findViewById(R.id.bottom_btns).setVisibility(View.VISIBLE);

                    }
                });

        startActivityForResult(in, 1);
    }

    /**
     * Reads "Category" of the first element in "receiptitems". A missing key or empty array throws
     * JSONException and yields false. In UploadImage it is only reached when postjson is non-null,
     * because the null check short-circuits first.
     */
    private boolean isCategoryUncategorized() {
		/*{"receiptId":6776,"receiptitemlineid":21445,"sno":1,"Category":"UnCategorized","expensetype":"Personal","amount":"1.0","currencycode":"USD","reimbursable":"No","skipcategorization":false,"paybycard":"No"}]}*/
        boolean is9uncategorized=false;
        try{
            is9uncategorized=postjson.getJSONArray("receiptitems").getJSONObject(0).getString("Category").equals("UnCategorized");
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return is9uncategorized;
    }

    /**
     * Sizes the zoom view to hold every capture and adds the newest Global bitmap to the stack;
     * with no stack yet, the capture starts a new one and the camera's snapcount goes back to 1.
     */
    public void showScanScreen() {

        if(picturetoshow!=null && isAdded()){
            Log.e("", "subtracted width"+picturetoshow.getWidth()/6);
            int height = picturetoshow.getHeight();
            int width = picturetoshow.getWidth();
            // A view that has not been laid out reports width 0, so the display size is used
            // instead. The subtraction still uses the view's own width, which is 0 then. Example:
            // 1080x1920 with snapcount 2 gives setSize(900, 3840).
            if(picturetoshow.getWidth()==0){
                DisplayMetrics metrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                height = metrics.heightPixels;
                width= metrics.widthPixels;
            }
            if(cameraoption.equals("Device App")){
                picturetoshow.setSize(width-picturetoshow.getWidth()/6,
                        height*(InbuildCamera.snapcount));
            }else{
                picturetoshow.setSize(width-picturetoshow.getWidth()/6,
                        height*(AndroidCamera.snapcount));
            }
            picturetoshow.zoomTo(1.2f, 50);
        }
        Bitmap bmp=Global.getInstance().getBitmap();

        // Images flagged as already existing are used as they are; fresh captures go through
        // greyScaler.
        bmp=Global.existingImage?bmp:greyScaler(bmp);

        if (lastimage != null) {
            lastimage = Global.globalObj.combineImages(lastimage,bmp);

        } else {
            if(cameraoption.equals("Device App")){
                InbuildCamera.snapcount=1;
            }else{
                AndroidCamera.snapcount=1;
            }
            lastimage = bmp;

        }


        try{
            setLastImage(lastimage);
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Draws the bitmap onto a new ARGB_8888 bitmap, with saturation 0 for the FREE, BASIC,
     * BUSINESSFREE, BUSINESSBASIC and ACCOUNTANTFREE plans. An unset plan reads as FREE and so
     * turns grey; other plans get an unfiltered copy. The input bitmap is not modified and a new
     * bitmap is always returned.
     */
    public Bitmap greyScaler(Bitmap bmp){
        String plantype=settings.getString("planType",
                "FREE");
        String filtertype="";


        if (plantype.equals("FREE") || plantype.equals("BASIC")
                || plantype.equals("BUSINESSFREE")
                || plantype.equals("BUSINESSBASIC")
                || plantype.equals("ACCOUNTANTFREE")) {

            filtertype = "Black and White";

        } else {
            filtertype = "";
        }
        Paint paint = new Paint();

        Bitmap mutableBitmap = Bitmap.createBitmap(bmp.getWidth(), bmp
                .getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mutableBitmap);
        if (filtertype.equalsIgnoreCase("Black and White")) {
            paint = new Paint();
            ColorMatrix cm = new ColorMatrix();
            cm.setSaturation(0);
            ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
            paint.setColorFilter(f);
        }
        canvas.drawBitmap(bmp, 0, 0, paint);
        return mutableBitmap;
    }
	
	/**
	 * Opens the camera for a new receipt by running the Next button's handler.
	 */
	public void chkAndOpenCamera(){
		container.findViewById(R.id.next).performClick();
	}

    /**
     * Null clears the view. A recycled bitmap is not drawn, since drawing it would throw; the
     * screen goes back instead. Any exception is only logged.
     */
    public void setLastImage(Bitmap bm){
        try{
            Log.e("SCAN","SCAN:setLastImage before set image"+bm);
            if(bm==null){
                picturetoshow.setImageBitmap(bm);
            }else if(!bm.isRecycled()){
                picturetoshow.setImageBitmap(bm);
            }else{
                FragmentViewContainer.mngfarg.goBack();
            }
            Log.e("SCAN","SCAN:setLastImage after set image");

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns the runtime's max heap minus its current total heap on Honeycomb and later, or minus
     * the native heap allocated size before that. It is 0 if the runtime calls throw, and it only
     * feeds logs.
     */
    private long calcAvailableMemory(){

        long freeSize = 0L;
        long totalSize = 0L;
        long usedSize = 0L;
        String type="";
        try {
            Runtime info = Runtime.getRuntime();
            freeSize = info.maxMemory();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                totalSize = info.totalMemory();
                type="JAVA";
            } else {
                totalSize = Debug.getNativeHeapAllocatedSize();
                type="NATIVE";
            }
            usedSize = freeSize - totalSize;
            Log.e("", "calcAvailableMemory, size = " + usedSize + ", type = " + type);
        } catch (Exception e) {
        }
        return usedSize;

    }
	
	/**
	 * Background save and upload of lastimage. setStatus must come before execute, because
	 * onPreExecute and later steps call status.equals; the code handles "Finish" and "Pending".
	 */
	public class UploadImage extends AsyncTask<Void, String, Void> {
		String filepath = null;
		String status = null;
        String message = null;
		ProgressDialog dialog = null;
        /**
         * Starts as "0", so a response that cannot be parsed is treated as failure in
         * onPostExecute.
         */
        String mResponseStatus="0";
		public void setStatus(String newstatus){
			status=newstatus;
		}

		@Override
		protected void onPreExecute() {
			SharedPreferences settings = mContext
					.getSharedPreferences("Settings", Context.MODE_PRIVATE);
			dialog = ProgressDialog.show(mContext, "",
					"Please wait...", true);

			dialog.show();
            // Filled from the activity before the background step, so Global has a context to use.
            if(Global.mContext==null){
                Global.mContext=ScanAndUpload.this.getActivity().getApplicationContext();
            }
			if (status.equals("Finish")) {
				Global.getInstance().enableLocationService();

			}

			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {

                Log.e("SCAN","SCAN:UploadImage before save receipt");
				filepath = Global.saveReceiptImage(lastimage,
						filecount, status);
                Log.e("SCAN","SCAN:UploadImage after save receipt");
				// For "Pending" with the in-app camera, the view is cleared after saving; the
				// device camera path leaves it as is.
				if(!cameraoption.equals("Device App"))
                    if(status.equals("Pending"))
						// ****if device app will set the combine imageview insted of lastimage
                        setLastImage(null);

				filecount++;

				if (status.equals("Finish")) {
                    Global.setlocationDeletFileName(filepath);
                    // A plain image upload is sent when there is no OCR JSON, or when OCR found no
                    // retailer and the first item is UnCategorized. Otherwise the JSON, with the
                    // saved file path as receiptUrl, is posted as request type 7.
                    if(postjson==null || (ocredRetailer!=null && ocredRetailer.trim().equals("") && isCategoryUncategorized())) {
                        result = Global.makeServerCallImageUpload("",
                                filepath, status);
                    }else{
                        postjson.put("receiptUrl", filepath);
                        String responseValues = "receipt="+postjson.toString();
                        result = Global.makeServerCallJsonResponse(
                                7, responseValues);
                    }

				} else if (status.equals("Pending")) {
					// The pending record is built by string concatenation with an empty receipt id
					// and the last known coordinates.
					String json = "{\"receiptid\":\"" + "" + "\",\"userPID\":\""
							+ MainActivity.sUserPID + "\",\"latitude\":\""
							+ MyLocationListener.latitude + "\",\"longitude\":\""
							+ MyLocationListener.longitude
							+ "\",\"status\":\"Pending\"}";
					result = Global.uploadImage(json, filepath,
							status);
				}

                Log.e("SCAN","SCAN:UploadImage result got:"+result);
                // Expects a "response" object holding "scanstatus" or else "savereceiptstatus",
                // plus "message"; a missing key throws into the catch below.
                JSONObject jobj = new JSONObject(result)
                        .getJSONObject("response");
				if (jobj.has("scanstatus")) {
					mResponseStatus=jobj.getString("scanstatus").trim();
				} else {
					mResponseStatus=jobj.getString("savereceiptstatus").trim();
				}

                message = jobj.getString("message");

                // log: received error response from server
                if (!mResponseStatus.equals("1")) {
                    // Error log
                    new Thread(new Runnable() {
                        // Every status other than "1" is reported to the server as request type
                        // 15, including "3", which onPostExecute treats as saved.
                        public void run() {
                            SimpleDateFormat sdf = new SimpleDateFormat(
                                    "MM-dd-yyyy HH:mm:ss a z");
                            sdf.setTimeZone(TimeZone.getTimeZone("GMT+0000"));
                            long now = System.currentTimeMillis();
                            String timeetc = sdf.format(now);
                            Log.e("", "Error LogVV Response"
                                    + Global.makeServerCallJsonResponse(
                                    15, "userPID="
                                            + MainActivity.sUserPID
                                            + "&"
                                            + "deviceDetails="
                                            + MainActivity.sUsername
                                            + "||"
                                            + ((timeetc
                                            + "|" + "Model:"
                                            + android.os.Build.MODEL
                                            + "|Android Version:"
                                            + android.os.Build.VERSION.RELEASE
                                            + "|MajorVersion"
                                            + android.os.Build.ID
                                            + "|Manufacturer:"
                                            + android.os.Build.MANUFACTURER
                                            + "|NumrAndroid Version:" + Global.getVersionInfo(mContext)))
                                            + "&errorLog=ERR-xxxxx:ERR-003|StackTrace: "+message + "\n Status :" + status ));

                        }
                    }).start();

                }
			} catch (Exception e) {
				// Replaces the server text with a generic message that the "Finish" dialog shows.
				message="There's an issue in uploading the receipt. Please try again.";
				e.printStackTrace();
				// log error
				new Thread(new Runnable() {
					public void run() {
						SimpleDateFormat sdf = new SimpleDateFormat(
								"MM-dd-yyyy HH:mm:ss a z");
						sdf.setTimeZone(TimeZone.getTimeZone("GMT+0000"));
						long now = System.currentTimeMillis();
						String timeetc = sdf.format(now);
						Log.e("", "Error LogVV Response"
								+ Global.makeServerCallJsonResponse(
										15, "userPID="
												+ MainActivity.sUserPID
												+ "&"
												+ "deviceDetails="
												+ MainActivity.sUsername
												+ "||"
												+ ((timeetc
														+ "|" + "Model:"
														+ android.os.Build.MODEL
														+ "|Android Version:"
														+ android.os.Build.VERSION.RELEASE
														+ "|MajorVersion"
														+ android.os.Build.ID
														+ "|Manufacturer:"
														+ android.os.Build.MANUFACTURER
														+ "|NumrAndroid Version:" + Global.getVersionInfo(mContext)))
												+ "&errorLog=ERR-xxxxx:ERR-003|StackTrace: "+message + "\n Status :" + status + "\n result "+result+"  :: Exception :: "+Global.errorTrace(e) ));

					}
				}).start();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Only "Finish" gets result handling and re-enables upload; the progress dialog is
			// dismissed for every status.
			if (status.equals("Finish")) {

				AlertDialog.Builder builder = new AlertDialog.Builder(
						mContext);

				// "1" means uploaded and "3" means stored on the device for later upload. Both
				// reset the counters, hide the buttons, mark inbox, report and gallery for
				// refresh, reload the calendar and switch to fragment 1. The images are cleared
				// only for a new receipt.
				if (mResponseStatus.equals("1") || mResponseStatus.equals("3")) {
					Settings.updatedashboardchart=true;
					filecount = 1;
					previewcheck=true;

                    if(mResponseStatus.equals("3")){
						Toast.makeText(mContext, "Receipt is saved in your SD card. It will be uploaded, after internet connection is established.", Toast.LENGTH_SHORT).show();
					}
                    container.findViewById(R.id.bottom_btns).setVisibility(View.GONE);

					Global.isInboxContentChanged = true;
					Global.isReportContentChanged = true;
					Global.isGalleryContentChanged = true;
					if (Calender.refreshCalenderView != null) {
						Calender.refreshCalenderView.loadCurrentReceipt();
					}
						FragmentViewContainer.mngfarg
								.replaceFragment(1);
						if(receiptid==null || receiptid.equals(""))
                            recyclePreviousImage();
				} else {

						// For any other status the message is shown in an OK dialog and the
						// stacked image is kept, so the user can retry.
						builder.setMessage(message)
								.setPositiveButton("Ok",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,
													int id) {

											}
										}).create().show();

				}
				message.equalsIgnoreCase("Session has been expired.!!");
				upload.setEnabled(true);
				super.onPostExecute(result);
			}

			// A failure in dismiss, such as a window that is no longer attached, is only logged.
			try {
				if (dialog != null)
					dialog.dismiss();

			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}
	}

    /**
     * The action bar is hidden while this screen is resumed and shown again in onStop.
     */
    @Override
    public void onResume(){
        super.onResume();

        ((AppCompatActivity)getActivity()).getSupportActionBar().hide();

    }
    @Override
    public void onStop(){
        super.onStop();

        ((AppCompatActivity)getActivity()).getSupportActionBar().show();

    }
}
