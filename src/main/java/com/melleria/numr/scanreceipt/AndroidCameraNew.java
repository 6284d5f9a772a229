/*
 * Full-screen portrait camera screen that shows a ScanSurfaceView preview once camera permission
 * is held, lets the user pick the capture type ("Receipt" or "Document") through tabs or a popup
 * menu, and starts a capture from the scan button. The preview can be created in onCreate, in the
 * permission callback, in checkCameraPermissions or on the first tap in CaptureImage, so capture
 * code must cope with mImageSurfaceView still being null. CaptureImage asks the preview to capture
 * and shows flash, rotation and progress feedback. The preview hands the bitmap back through the
 * IScanner callback onPictureClicked. That callback routes on the "receiptidval" intent extra: it
 * saves into the shared fragment container, returns result code 5 to the caller, or opens
 * ScanExpenseNew with the chosen type.
 */
package com.melleria.numr.scanreceipt;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.lang.reflect.Method;

/**
 * Implements IScanner so the preview, built with this activity as its second argument, can deliver
 * captured bitmaps to onPictureClicked.
 */
public class AndroidCameraNew extends AppCompatActivity implements IScanner, View.OnClickListener{

    private static final String TAG = "AndroidCameraNew";
    private FrameLayout cameraPreviewLayout;
    /**
     * Set in checkCameraPermissions while the permission is missing, and cleared again once it is
     * granted.
     */
    private boolean isPermissionNotGranted;
    /**
     * Request code for most camera permission requests; the rationale dialog in
     * checkCameraPermissions uses 100 instead, and onRequestPermissionsResult handles both the
     * same way because it never reads the code.
     */
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 101;
    private ImageView img_receipt_type;
    /**
     * Value of the "receiptidval" extra; it stays empty when the intent has no extras, and
     * onPictureClicked and onBackPressed branch on it.
     */
    String appendImage="";
    Bundle bundle;
    /**
     * Static, so the last captured bitmap outlives this activity instance; onCreate resets it to
     * null so an earlier capture is not left in place.
     */
    public static Bitmap CamImageBitmap;
    private Bitmap copyBitmap;
    private ScanSurfaceView mImageSurfaceView;
    /**
     * Holds what setFlash returned, not just what was requested, so the button tint follows the
     * real flash state.
     */
    private Boolean mFlashMode = false;
    /**
     * Capture type taken from the tab text or the popup item title; onPictureClicked compares it
     * exactly to "Receipt".
     */
    private String Menu_Option_receipt_Type="Receipt";
    private FABToolbarLayout mFabToolbar;
    FloatingActionButton fabToolbarButton;
    String CaptureImage="";

    /**
     * Progress dialog opened by onClick and dismissed in onPictureClicked; the separate dialogs
     * field below belongs to CaptureImage and runthread.
     */
    android.app.ProgressDialog dialog = null;
    /**
     * True while capture feedback is running; CaptureImage sets it, onDestroy clears it, and
     * Animationloading loops until it turns false.
     */
    Boolean rotate=false;
    public static ImageView img;
    TapHoldUpButton scanDocButton;
    /**
     * Blocking "Please wait..." dialog from CaptureImage and runthread; each capture replaces the
     * reference, and onDestroy dismisses the current one.
     */
    android.app.ProgressDialog dialogs = null;
    public static ImageView flashModeButton;
    Animation rotation;
    public static RelativeLayout camera_animation;

    AlphaAnimation fade;
    public static ImageView mFocusRectangle;
    /**
     * Reads the launch extras, sets up the window and views, creates the preview or starts the
     * permission check, wires the controls, and restores the saved capture type.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Clears any bitmap left by an earlier visit so onPictureClicked is the only place that
        // fills it for this session.
        CamImageBitmap=null;
        if (getIntent().getExtras() != null) {

            bundle = getIntent().getExtras();
            appendImage = bundle.getString("receiptidval");
        }
        // bundle is set only when the intent had extras, so CaptureImage ends up holding the same
        // extra as appendImage.
        if (bundle != null) {
            CaptureImage = bundle.getString("receiptidval");
        }

        // Full screen plus keep-screen-on stops the preview from dimming or sleeping while the
        // user lines up a receipt.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // getRealSize needs API 17, which the RequiresApi annotation on onCreate covers; the
        // measured size is not stored.
        getWindowManager().getDefaultDisplay().getRealSize(new Point());

        setContentView(R.layout.activity_scan);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        cameraPreviewLayout = (FrameLayout) findViewById(R.id.camera_preview);
        flashModeButton = (ImageView)findViewById(R.id.flashModeButton);
        camera_animation = (RelativeLayout) findViewById(R.id.pnlFlash);
        mFocusRectangle = (ImageView) findViewById(R.id.focus_rectangle);


        // Runtime permissions start at API 23; below that the permission is granted at install, so
        // the preview is added directly.
        if(Build.VERSION.SDK_INT>=23) {


            checkCameraPermissions();
        }
        else
        {
            mImageSurfaceView = new ScanSurfaceView(this, this);
            cameraPreviewLayout.addView(mImageSurfaceView);
        }

        mFabToolbar = (FABToolbarLayout) findViewById(R.id.fabtoolbar);
        fabToolbarButton = (FloatingActionButton) findViewById(R.id.fabtoolbar_fab);



        rotation = AnimationUtils.loadAnimation(AndroidCameraNew.this, R.anim.rotate_forward);
        rotation.setFillAfter(true);

        fabToolbarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mFabToolbar.show();
            }
        });
        // open the toolbar right away
        fabToolbarButton.post(new Runnable() {
            @Override
            public void run() {
                fabToolbarButton.performClick();
            }
        });


        // Close button: resets the container to fragment 0 and the capture counter to zero, then
        // finishes, like onBackPressed outside "append" mode but without switching the flash off.
        findViewById(R.id.hideToolbarButton).setOnClickListener(new View.OnClickListener() {

            @Override
            public  void onClick(View v) {

                        FragmentViewContainer.mngfarg.replaceFragment(0);
                        AndroidCamera.snapcount = 0;
                        finish();

            }
        });



        // Does nothing until a preview exists; on success the icon is tinted blue for flash on and
        // white for flash off.
        flashModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mImageSurfaceView == null) return;
                mFlashMode = mImageSurfaceView.setFlash(!mFlashMode);
                ((ImageView) v).setColorFilter(mFlashMode ? Color.BLUE : Color.WHITE);
            }
        });

        scanDocButton =(TapHoldUpButton)findViewById(R.id.scanDocButton);
        // Tap, hold start and hold end all capture, so a long hold calls CaptureImage twice, once
        // when it starts and once when it ends.
        scanDocButton.setOnButtonClickListener(new TapHoldUpButton.OnButtonClickListener() {
            @Override
            public void onClick(View v) {
                CaptureImage();

            }

            public void onLongHoldStart(View v) {

                CaptureImage();

            }

            public void onLongHoldEnd(View v) {
                CaptureImage();
            }
        });


        // The popup sets the type from the item title but, unlike the tabs, does not save it to
        // preferences.
        img_receipt_type = (ImageView) findViewById(R.id.filterModeButton);
        img_receipt_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PopupMenu popup = new PopupMenu(AndroidCameraNew.this, img_receipt_type);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.cameramenu, popup.getMenu());

                // force the menu icons to show
                try {
                    Method setOptionalIcons = popup.getMenu().getClass()
                            .getDeclaredMethod("setOptionalIconsVisible", boolean.class);
                    setOptionalIcons.setAccessible(true);
                    setOptionalIcons.invoke(popup.getMenu(), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        Menu_Option_receipt_Type=String.valueOf(item.getTitle());
                        return true;
                    }
                });
                popup.show();
            }
        });


        // Assigned before the tab listener can run, because onTabSelected writes through this
        // field.
        settings = this.getSharedPreferences("Settings", MODE_PRIVATE);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        // Tab text doubles as the type value, so "Receipt" here must match the string that
        // onPictureClicked checks.
        tabLayout.addTab(tabLayout.newTab().setText("Receipt"));
        tabLayout.addTab(tabLayout.newTab().setText("Document"));
        tabLayout.setTabTextColors(Color.WHITE, Color.parseColor("#0065ff"));
        tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#0065ff"));
        // Indicator height of 5 dp converted to pixels; for example, density 3.0 gives 15 px.
        tabLayout.setSelectedTabIndicatorHeight((int) (5 * getResources().getDisplayMetrics().density));
        // Each selection is saved at once with commit, so the choice is the default the next time
        // this screen opens.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                Menu_Option_receipt_Type=tab.getText().toString();


                SharedPreferences.Editor editor = settings.edit();
                editor.putString("DefaultReceiptType",Menu_Option_receipt_Type);
                editor.commit();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });



        // Missing preference defaults to "Receipt". The first tab is already selected when added,
        // so selecting it again goes to onTabReselected and the field keeps its "Receipt" default.
        // Selecting tab 1 fires onTabSelected, which sets the field to "Document" and rewrites the
        // same preference.
        if(settings.getString("DefaultReceiptType","Receipt").equalsIgnoreCase("receipt"))
        {
            tabLayout.getTabAt(0).select();
        }
        else
            tabLayout.getTabAt(1).select();



    }
 SharedPreferences settings;
    /**
     * Both buttons share one listener, so callers tell them apart by the which argument and act
     * only on BUTTON_POSITIVE; Cancel just closes.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {

        new AlertDialog.Builder(AndroidCameraNew.this)
                .setMessage(message)
                .setPositiveButton("Ok", okListener)
                .setNegativeButton("Cancel", okListener)
                .create()
                .show();


    }

    /**
     * Only the first result is read, and an empty result array, as from an interrupted request,
     * changes nothing. Granted adds a new preview. Denied with no rationale available, meaning the
     * user chose not to be asked again, points to system settings. Denied with a rationale
     * available shows a dialog that asks again.
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(grantResults.length>0)
        {
            if(grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED)
            {
                // The flag is cleared just before the test, so a grant leads straight to adding
                // the preview.
                isPermissionNotGranted=false;
                if(!isPermissionNotGranted)
                {
                    mImageSurfaceView = new ScanSurfaceView(this, this);
                    cameraPreviewLayout.addView(mImageSurfaceView);
                }
                else
                {
                    isPermissionNotGranted=false;
                    move_to_phone_settings();
                }
            }
            else if(!shouldShowRequestPermissionRationale(permissions[0]))
            {
                move_to_phone_settings();
            }
            else
            {
                showMessageOKCancel("NumReceipt app need folder access to create and store receipts in your storage.Please allow access for  Numreceipt to login and function properly!",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        AndroidCameraNew.this.requestPermissions(
                                                new String[]{Manifest.permission.CAMERA},
                                                MY_PERMISSIONS_REQUEST_CAMERA);
                                        break;
                                }
                            }
                        });
                // Returns without further handling; the user's choice in the dialog triggers a
                // fresh request, whose result comes back through this method.
                return;
            }
        }
    }

    /**
     * Starts a worker thread that only posts scheduleAutoCapture back to the UI thread, so the
     * capture runs after the current UI message instead of inside it.
     */
    private void threadStart(){
        Thread thread1 = new Thread(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        mImageSurfaceView.scheduleAutoCapture();
                    }
                });
            }
        });

        if (thread1.getState() == Thread.State.NEW) {
            thread1.start();
        }
    }
    /**
     * Handler binds to the calling thread's looper; after 5000 ms it shows a non-cancelable
     * progress dialog, posted through runOnUiThread so it is built on the UI thread.
     */
    private void runthread(){
        Handler handler2 = new Handler();
        handler2.postDelayed(new Runnable() {
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialogs = android.app.ProgressDialog.show(AndroidCameraNew.this, "", "Please wait...", true);
                        dialogs.show();

                    }
                });
            }
        }, 5000);

    }
    /**
     * Missing permission sets the flag and either shows a rationale dialog that requests with code
     * 100 or requests directly with code 101. Granted permission adds the preview unless the flag
     * is still set from an earlier denial, in which case it only clears the flag.
     */
    private void checkCameraPermissions() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            isPermissionNotGranted=true;
            if (ActivityCompat.shouldShowRequestPermissionRationale( this,
                    Manifest.permission.CAMERA))
            {
                showMessageOKCancel("NumReceipt app need camera access to capture receipts.Please allow access for  Numreceipt to function properly!",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        AndroidCameraNew.this.requestPermissions(
                                                new String[]{Manifest.permission.CAMERA},
                                                100);
                                        break;
                                }
                            }
                        });
            }
            else
            {
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);
            }
        }
        else
        {
            if (!isPermissionNotGranted) {
                mImageSurfaceView = new ScanSurfaceView(this, this);
                cameraPreviewLayout.addView(mImageSurfaceView);
            }
            else
                isPermissionNotGranted=false;
        }
    }
    /**
     * Opens this app's system details page, identified by a "package" URI, so the user can grant
     * the camera there; on return, CaptureImage adds the preview on the next tap.
     */
    public void move_to_phone_settings() {
        android.app.AlertDialog.Builder lastalt = new android.app.AlertDialog.Builder(AndroidCameraNew.this,R.style.MyDialogTheme);
        lastalt.setTitle("Caution");
        lastalt.setMessage("NumReceipt app need camera access to capture receipts.Please allow access for  Numreceipt to function properly!");
        lastalt.setPositiveButton("Go To Settings", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(intent);
            }
        });
        lastalt.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });
        android.app.AlertDialog alert = lastalt.create();
        alert.show();

    }

    /**
     * IScanner callback with the captured bitmap. The onClick progress dialog is dismissed only
     * while the activity is not finishing, to avoid touching a window that is being torn down.
     */
    @Override
    public void onPictureClicked(Bitmap bitmap) {



        CamImageBitmap = bitmap;

        if (!this.isFinishing()) {
  if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        // In Add_Expense mode with type "Receipt", the bitmap saved is the one held by Global, not
        // the one passed in; the saved result goes to the container fragment and the screen
        // closes.
        if((appendImage.equals("Add_Expense"))&&( Menu_Option_receipt_Type.equals("Receipt"))){

            CamImageBitmap = Global.getInstance().getBitmap();
            FragmentViewContainer.mngfarg.setReceiptImage(Global.saveReceiptImage(CamImageBitmap,1,"Finish"));
            finish();
        }
        else if(appendImage.equals("append")){
            setResult(5,new Intent());
            finish();
            this.overridePendingTransition( R.anim.slide_in_left,R.anim.slide_out_right);

        }
    else {

            // Both puts use the key "reciptedit", so the second one wins and ScanExpenseNew
            // receives appendImage.
            Intent intent = new Intent(AndroidCameraNew.this, ScanExpenseNew.class);
            intent.putExtra("recipt_type", Menu_Option_receipt_Type);
            intent.putExtra("reciptedit", CaptureImage);
        intent.putExtra("reciptedit", appendImage);
            startActivity(intent);
            finish();


        }



    }


    /**
     * Reads planType, which defaults to "FREE", so an unset plan is greyed. For the five listed
     * plans it draws the image into a new ARGB_8888 bitmap of the same size through a saturation-0
     * matrix, turning each pixel into a luminance grey. Any other plan gets the original bitmap
     * object back unchanged.
     */
    public Bitmap greyScaler(Bitmap orignalImage) {
        String mode = "";

        SharedPreferences settings = this.getSharedPreferences("Settings", MODE_PRIVATE);

        String planType1 = settings.getString("planType","FREE");

        if (planType1.equals("FREE") || planType1.equals("BASIC") || planType1.equals("BUSINESSFREE") || planType1.equals("BUSINESSBASIC") ||planType1.equals("ACCOUNTANTFREE"))
            mode = "Black and White";
        Paint paint = null;
         ColorMatrix colorMatrix = null;
         ColorMatrixColorFilter colorMatrixFilter = null;
        Bitmap greyscalledBitMap = null;
         Canvas canvas = null;
        if (paint == null) {
            paint = new Paint();
        }
        greyscalledBitMap = Bitmap.createBitmap(orignalImage.getWidth(),
                orignalImage.getHeight(), Bitmap.Config.ARGB_8888);
        if (canvas == null) {
            canvas = new Canvas(greyscalledBitMap);
        }

        if (mode.equalsIgnoreCase("Black and White")) {

            if (colorMatrix == null) {
                colorMatrix = new ColorMatrix();
                colorMatrix.setSaturation(0);
            }

            colorMatrixFilter = new ColorMatrixColorFilter(colorMatrix);
            paint.setColorFilter(colorMatrixFilter);
            canvas.drawBitmap(orignalImage, 0, 0, paint);

            return greyscalledBitMap;
        }

        return orignalImage;
    }


    /**
     * View.OnClickListener for the activity itself: opens the progress dialog that
     * onPictureClicked later dismisses, then asks the preview to capture; it needs
     * mImageSurfaceView to exist.
     */
    @Override
    public void onClick(View view) {

        dialog = new android.app.ProgressDialog(getBaseContext());
        dialog.setMessage("Please wait...");
        dialog.show();


        mImageSurfaceView.scheduleAutoCapture();
    }

    /**
     * Clearing rotate lets a running Animationloading loop exit. The progress dialog is dismissed
     * before the window goes away, and the button and flash animations are stopped.
     */
    @Override
    public void onDestroy() {
        rotate=false;

        if (dialogs != null && dialogs.isShowing()) {
            dialogs.dismiss();
        }
        scanDocButton.clearAnimation();

        if(fade!=null) {
            fade.cancel();
        }
        super.onDestroy();
    }

    /**
     * In append mode a confirm dialog guards against losing an unsaved image; Yes finishes without
     * setResult, so the caller gets RESULT_CANCELED, and No leaves the screen as it is. Otherwise
     * the container resets to fragment 0, the counter resets, and the flash is switched off before
     * finishing.
     */
    @Override
    public void onBackPressed() {

        if(appendImage.equals("append"))
        { android.app.AlertDialog.Builder alertProfile = new android.app.AlertDialog.Builder(AndroidCameraNew.this);
            alertProfile.setTitle("Caution");
            alertProfile.setMessage("The image is not saved. Do you want to leave this page?");
            alertProfile.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            alertProfile.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            android.app.AlertDialog alert = alertProfile.create();
            alert.show();


        }
        else {
            FragmentViewContainer.mngfarg.replaceFragment(0);
            AndroidCamera.snapcount = 0;
            if (mImageSurfaceView != null)
                mImageSurfaceView.setFlash(false);
            finish();
            super.onBackPressed();
        }



    }

    /**
     * On API 23 and above a tap has one of three outcomes: a permission dialog, creating a missing
     * preview without capturing on that tap, or a real capture. Below API 23 it captures at once,
     * relying on the preview that onCreate added.
     */
    void CaptureImage(){
        if(Build.VERSION.SDK_INT>=23) {
            if (ContextCompat.checkSelfPermission(AndroidCameraNew.this,
                    Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED)
                showMessageOKCancel("NumReceipt app need folder access to create and store receipts in your storage.Please allow access for  Numreceipt to login and function properly!",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        AndroidCameraNew.this.requestPermissions(
                                                new String[]{Manifest.permission.CAMERA},
                                                MY_PERMISSIONS_REQUEST_CAMERA);
                                        break;
                                }
                            }
                        });
            else if (mImageSurfaceView == null) {
                // Permission was granted outside this screen, so the preview is created now.
                mImageSurfaceView = new ScanSurfaceView(this, this);
                cameraPreviewLayout.addView(mImageSurfaceView);
            }
            else {
                // Starts the capture first, then the feedback: a rotating button, a white panel
                // fading out, and a non-cancelable progress dialog that stays until onDestroy.
                rotate=true;
                mImageSurfaceView.scheduleAutoCapture();
                scanDocButton.startAnimation(rotation);

                camera_animation.setVisibility(View.VISIBLE);
                // Fades from fully opaque to clear in 50 ms, then hides the panel so it does not
                // block the preview; this gives a short camera-flash effect.
                fade = new AlphaAnimation(1f, 0f);
                fade.setDuration(50);
                fade.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        camera_animation.setVisibility(View.INVISIBLE);
                    }
                });
                camera_animation.startAnimation(fade);
                dialogs = android.app.ProgressDialog.show(AndroidCameraNew.this, "", "Please wait...", true);
                dialogs.show();
            }
        }
        else

        {
            // Same capture and feedback sequence as the branch above, without the permission or
            // preview checks.
            rotate=true;
            mImageSurfaceView.scheduleAutoCapture();
            scanDocButton.startAnimation(rotation);

            camera_animation.setVisibility(View.VISIBLE);
            fade = new AlphaAnimation(1f, 0f);
            fade.setDuration(50);
            fade.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    camera_animation.setVisibility(View.INVISIBLE);
                }
            });
            camera_animation.startAnimation(fade);
            dialogs = android.app.ProgressDialog.show(AndroidCameraNew.this, "", "Please wait...", true);
            dialogs.show();
        }
    }


    /**
     * Starts the button rotation on the UI thread, then spins in the background until rotate turns
     * false.
     */
    class  Animationloading extends AsyncTask<String, String, Boolean> {




        @Override
        protected void onPreExecute() {
            scanDocButton.startAnimation(rotation);
            super.onPreExecute();
        }

        // waits until the capture animation is stopped
        @Override
        protected Boolean doInBackground(String ... f_url) {

            // Busy-waits with no sleep; it ends only when onDestroy clears rotate, so it always
            // returns false and onPostExecute ignores the result.
            do{

                if(rotate==false) {

                    break;
                }

            }while(rotate==true);

            return rotate;
        }

        @Override
        protected void onPostExecute(Boolean rotate2) {

        }

    }


}
