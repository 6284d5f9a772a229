/*
 * Links a Google account with Drive file access, lets the user pick a date range, fetches that
 * range's receipt records from the server, writes them to a spreadsheet and uploads the receipt
 * files and the sheet into a Drive folder named "NumReceipt". onCreate applies the stored
 * language, reads the stored account and starts sign-in, and handleSignInResult builds the shared
 * static credential and Drive service. The upload button runs After_Got_Permission, which checks
 * the dates and starts UploadDate. Its onPostExecute fills the static filepathList queue and calls
 * saveFileToDrive, whose worker thread finds or creates the folder, drains the queue and reports
 * progress through updateView. Failures collect in errorMsg and are sent to the server by
 * Global.makeServerCallJsonResponse on a separate thread.
 */
package com.melleria.numr.scanreceipt;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAuthIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.melleria.numr.dropbox.NotificationHelper;
import com.melleria.numr.excel.WriteExcel;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

import jxl.write.WriteException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * The EasyPermissions callback interfaces let permission results forwarded from
 * onRequestPermissionsResult reach onPermissionsGranted, onPermissionsDenied and the rationale
 * hooks below.
 */
public class DriveActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {
    private static final String TAG = "MainActivity";

    /**
     * Email of the linked account. The empty string means no account is linked, and every check in
     * this class compares against "" rather than null. It is static, so other screens see the same
     * value.
     */
    public static String accountName = "";
    /**
     * Limits the automatic retry after a recoverable auth error in saveFileToDrive to a single
     * attempt. It is only incremented in this class and is static, so once one retry has happened,
     * later auth errors in the process go straight to the error path.
     */
    static int count;

    private static final int REQUEST_CODE_SIGN_IN = 4;

    /**
     * onActivityResult handles this code exactly like the sign-in code, by falling through into
     * the same case.
     */
    static final int CAPTURE_IMAGE = 3;
    static final int REQUEST_ACCOUNT_PICKER = 1;
    static final int REQUEST_AUTHORIZATION = 2;

    /**
     * Static client shared across the class. It stays null until handleSignInResult succeeds,
     * which is why UploadDate checks it before starting an upload.
     */
    public static Drive service;
    public static GoogleAccountCredential credential;
    String filePath;
    /**
     * Drive id of the target folder. Empty means not known yet; saveFileToDrive fills it from the
     * "GoogleDrive" setting or by listing or creating the folder, and uploads happen only when it
     * is non-empty.
     */
    String foldid = "";

    /**
     * Non-empty means a step failed. It triggers the server report and, in saveFileToDrive, the
     * error dialog. It is read and written from the UI thread and from worker threads.
     */
    String errorMsg = "";
    String logger = "";

    /**
     * Queue of local paths or receipt URLs to upload, with the spreadsheet path last. UploadDate
     * replaces it, saveFileToDrive removes entries from the front, error paths clear it, and
     * updateView chooses its layout by its size.
     */
    public static ArrayList<String> filepathList;

    /**
     * Read only in the account-picker branch of onActivityResult, where true starts
     * autoUploadAuth. A recoverable auth error in autoUploadAuth sets it back to false.
     */
    public static boolean autoUpload;
    /**
     * Non-zero while an upload run is active, so UploadDate shows "in progress" instead of
     * starting a second run. saveFileToDrive sets it to the queue size before each file, and it is
     * reset to 0 on completion or error.
     */
    public static int uploadingimages;

    public static TextView backupprogress;
    ProgressBar progressBar;

    SharedPreferences settings;

    DatePickerDialog dpicker;
    /**
     * Picker state for the start date (1) and end date (2). Months are zero-based, as Calendar and
     * DatePickerDialog use them.
     */
    int mYear1, mMonth1, mDay1, mYear2, mMonth2, mDay2;
    /**
     * Drive() reassigns sdf to the user's date format without the time part, and
     * After_Got_Permission parses the date fields with it. sdff turns the parsed dates into
     * dd/MM/yyyy for the server request.
     */
    SimpleDateFormat sdf1, sdf, sdff;
    Calendar startCalender, endCalender;

    public static Button mPhoto = null;
    public static Button btn_allow = null;
    public static LinearLayout toplayer = null;
    public TextView endDate = null;
    public static LinearLayout allow = null;

    String extension;

    Context c;
    String datformat;

    private NotificationHelper mNotificationHelper;

    /**
     * Value pushed to progressBar. The counting loop in saveFileToDrive raises it to 100, and
     * nothing in this class lowers it again.
     */
    int myProgress = 0;

    ViewGroup container = null;

    private static final int RC_STORAGE_PERM = 123;

    ImageView mimagebackarrow;

    public static GoogleSignInAccount googleSignInAccount;

    /**
     * Counts sign-in results that were cancelled or had no data, capping automatic re-prompts at
     * three.
     */
    int connectionLoginFailed = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, otherwise those lookups
        // return null.
        setContentView(R.layout.activity_googledrive);
        getSupportActionBar().hide();

        toplayer = (LinearLayout) findViewById(R.id.toplayer);
        mPhoto = (Button) findViewById(R.id.photo_button);
        btn_allow = (Button) findViewById(R.id.allow_button);
        allow = (LinearLayout) findViewById(R.id.allow);
        progressBar = findViewById(R.id.drive_progress);

        mimagebackarrow = findViewById(R.id.sc_img_backarrow);

        // The same private "Settings" file holds the language, linked email, folder id, date
        // format and default currency read throughout this class.
        settings = getApplicationContext().getSharedPreferences("Settings", getApplicationContext().MODE_PRIVATE);
        String language = settings.getString("Language", "English");
        String languageToLoad = "en";

        // "French" maps to fr and "Spanish" to es. Any other stored value, including the default
        // "English", keeps en.
        if (language.equals("French")) {
            languageToLoad = "fr";
        } else if (language.equals("Spanish")) {
            languageToLoad = "es";
        }

        Locale locale = new Locale(languageToLoad);
        // Setting the default locale also affects every SimpleDateFormat built later without an
        // explicit locale. That includes the ones in Drive() and the date pickers, so month names
        // such as MMM are formatted and parsed in the chosen language.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        // The configuration is applied before any string resource is read below, so button labels
        // come out in the chosen language.
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        accountName = settings.getString("GoogleDriveID", "");

        // With no stored email, the date controls and the upload button stay hidden until sign-in
        // succeeds. With an email, sign-in is requested again because credential and service are
        // built only in handleSignInResult.
        if (accountName.equals("")) {
            toplayer.setVisibility(View.GONE);
            mPhoto.setVisibility(View.GONE);
        } else {
            btn_allow.setText(getResources().getString(R.string.disconnect_googledrive));
            requestSignIn();
        }


        // Must run after settings, the locale and the views are set up, since it reads the date
        // format setting and attaches listeners to the buttons found above.
        Drive();

        arrowback();
    }

    /**
     * Attaches the back-arrow click handler, which closes this screen.
     */
    public void arrowback()
    {
        mimagebackarrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Reads the sign-in result asynchronously. On success it stores the email under
     * "GoogleDriveID", builds a credential limited to the drive.file scope with exponential
     * back-off, and creates the shared Drive service. It then shows the date and upload controls.
     * On failure it only logs, leaving the previous UI state as it was.
     */
    private void handleSignInResult(Intent result) {
        GoogleSignIn.getSignedInAccountFromIntent(result)
                .addOnSuccessListener(googleSignInAccount -> {
                    Log.d(TAG, "Signed in as " + googleSignInAccount.getEmail());

                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("GoogleDriveID", "" + googleSignInAccount.getEmail());
                    // commit writes synchronously, so later reads of "GoogleDriveID" in this
                    // process see the new email.
                    editor.commit();

                    // The lambda parameter has the same name as the static field, so the
                    // assignment reaches the field through this.
                    this.googleSignInAccount=googleSignInAccount;
                    // Use the authenticated account to sign in to the Drive service.
                    accountName = googleSignInAccount.getEmail();

                    // DRIVE_FILE limits the credential to files this app creates or opens, which
                    // matches the scope requested in requestSignIn.
                    credential = GoogleAccountCredential.usingOAuth2(this, Collections.singleton(DriveScopes.DRIVE_FILE));
                    credential.setBackOff(new ExponentialBackOff());
                    credential.setSelectedAccount(googleSignInAccount.getAccount());

                    // The credential is wrapped by setHttpTimeout, so every request from this
                    // service gets the longer connect and read timeouts.
                    service = new com.google.api.services.drive.Drive.Builder(AndroidHttp.newCompatibleTransport(),
                            new GsonFactory(), setHttpTimeout(credential)).setApplicationName("Numreceipt").build();


                    if (accountName.equals("")) {
                        toplayer.setVisibility(View.GONE);
                        mPhoto.setVisibility(View.GONE);
                    } else {
                        btn_allow.setText(getResources().getString(R.string.disconnect_googledrive));
                        toplayer.setVisibility(View.VISIBLE);
                        mPhoto.setVisibility(View.VISIBLE);
                    }

                })
                .addOnFailureListener(exception -> Log.e(TAG, "Unable to sign in.", exception));
    }

    /**
     * Builds sign-in options asking for the email and the drive.file scope, then launches the
     * sign-in screen. A new client is created on each call.
     */
    private void requestSignIn() {
        Log.d(TAG, "Requesting sign-in");

        GoogleSignInOptions signInOptions =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .requestScopes(new Scope(DriveScopes.DRIVE_FILE))
                        .build();
        GoogleSignInClient client = GoogleSignIn.getClient(this, signInOptions);

        // The result of the sign-in Intent is handled in onActivityResult.
        startActivityForResult(client.getSignInIntent(), REQUEST_CODE_SIGN_IN);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Dispatches each result by its request code.
        switch (requestCode) {
            case CAPTURE_IMAGE:
            case REQUEST_CODE_SIGN_IN:
                if (resultCode == RESULT_OK && data != null) {
                    handleSignInResult(data);
                } else {
                    // Example: with the counter at 0, 1 and 2, each failed or cancelled result
                    // re-prompts and increments it. At 3, further failures leave the screen as it
                    // is.
                    if (connectionLoginFailed < 3) {
                        requestSignIn();
                        connectionLoginFailed++;
                    }
                }
                break;
            case REQUEST_ACCOUNT_PICKER:

                // Takes the account name chosen in the system account picker. The picker must
                // return extras and a non-null name, and credential must already exist, since its
                // selected account is changed here.
                if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
                    accountName = data
                            .getStringExtra(AccountManager.KEY_ACCOUNT_NAME);

                    if (accountName != null) {
                        credential.setSelectedAccountName(accountName);

                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("GoogleDriveID", "" + accountName);
                        editor.commit();

                        // With autoUpload set, the folder check runs immediately in the background
                        // and the controls stay hidden. Otherwise the date and upload controls are
                        // shown.
                        if (autoUpload) {
                            toplayer.setVisibility(View.GONE);
                            mPhoto.setVisibility(View.GONE);
                            btn_allow.setText(getResources().getString(R.string.disconnect_googledrive));
                            autoUploadAuth();
                        } else {
                            toplayer.setVisibility(View.VISIBLE);
                            mPhoto.setVisibility(View.VISIBLE);
                            btn_allow.setText(getResources().getString(R.string.disconnect_googledrive));
                        }
                    }
                }

                break;

            case REQUEST_AUTHORIZATION:
                // Any outcome other than OK from the Drive consent screen restarts sign-in. On OK
                // nothing is re-run from here.
                if (!(resultCode == Activity.RESULT_OK)) {
                    requestSignIn();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // finish is called before super so the screen always closes, even though
        // super.onBackPressed would normally close it too.
        finish();
        super.onBackPressed();
    }

    /**
     * Runs the Drive call on its own thread because network I/O is not allowed on Android's main
     * thread. When no folder id is known, it creates a "NumReceipt" folder.
     */
    public void autoUploadAuth() {

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    File fileMetadata = new File();
                    fileMetadata.setName("NumReceipt");
                    fileMetadata.setMimeType("application/vnd.google-apps.folder");


                    if (foldid.equals("")) {
                        File file = service.files().create(fileMetadata).setFields("id").execute();
                    }
                } catch (UserRecoverableAuthIOException e) {

                    autoUpload = false;

                    // A recoverable auth error carries an Intent for the consent screen. The
                    // screen is launched and this activity finishes.
                    startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION);
                    finish();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        });

        t.start();
    }

    /**
     * Performs one upload run on a new thread. It first makes sure the folder id is known,
     * collecting the names of listed Drive files along the way. It then drains filepathList one
     * entry at a time, turning each into a local file and uploading it unless a listed name
     * matches. Errors are sorted by exception type into toasts, a dialog and a server report.
     */
    public void saveFileToDrive() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // Local path of the file actually uploaded, which can differ from the queued entry
                // when a copy is downloaded or re-saved.
                String filepathtemp = null;
                filePath = "";

                try {
                    // Names, not ids, of the files returned by the Drive listing. An upload is
                    // skipped when the local file name is already in this list, so a receipt whose
                    // name appears in the listing is not sent again.
                    ArrayList<String> nonWorkingFoldersIds = new ArrayList<String>();

                    accountName = settings.getString("GoogleDriveID", "");
                    // Settings are reloaded before reading the folder id, which is cached under
                    // "GoogleDrive".
                    settings = getApplicationContext().getSharedPreferences("Settings", getApplicationContext().MODE_PRIVATE);
                    foldid = settings.getString("GoogleDrive", "");

                    if (foldid.equals("")) {

                        try {
                            Boolean endofLoop = false;
                            String pageToken = null;

                            // Pages through the Drive listing, passing each page's nextPageToken
                            // into the next request. The loop ends when a file named "NumReceipt"
                            // is found, whose id is cached, or after the last page. Example: a
                            // match on page 2 of 3 stops the loop after page 2, so names on page 3
                            // never reach nonWorkingFoldersIds.
                            while (!endofLoop) {
                                FileList resultList = service.files().list()
                                        .setQ("mimeType='application/vnd.google-apps.folder'")
                                        .setSpaces("drive")
                                        .setFields("nextPageToken, files(id, name)")
                                        .setQ("trashed = false")
                                        .setPageToken(pageToken)
                                        .execute();

                                List<File> result = resultList.getFiles();

                                for (File file : result) {
                                    String filename = file.getName().toString();
                                    nonWorkingFoldersIds.add(filename);


                                    if (filename.equals("NumReceipt")) {
                                        endofLoop = true;
                                        foldid = file.getId();

                                        SharedPreferences.Editor editor = settings.edit();
                                        editor.putString("GoogleDrive", "" + file.getId());
                                        editor.commit();

                                        // This break leaves only the for loop. The page-token
                                        // check below still runs once before the while condition
                                        // sees endofLoop.
                                        break;
                                    } else {
                                        System.out.printf("Found file: %s (%s)\n",
                                                file.getName(), file.getId());
                                    }
                                }

                                pageToken = resultList.getNextPageToken();
                                // A null token marks the last page. If no match was found by then,
                                // the folder is created and its id cached, so later runs skip this
                                // search.
                                if (resultList.getNextPageToken() == null) {

                                    if (endofLoop == false) {
                                        File fileMetadata = new File();
                                        fileMetadata.setName("NumReceipt");
                                        fileMetadata.setMimeType("application/vnd.google-apps.folder");

                                        if (foldid.equals("")) {
                                            File file = service.files().create(fileMetadata).setFields("id").execute();
                                            foldid = file.getId();

                                            SharedPreferences.Editor editor = settings.edit();
                                            editor.putString("GoogleDrive", "" + file.getId());
                                            editor.commit();
                                        }
                                    }

                                    break;
                                }
                            }

                        } catch (UserRecoverableAuthIOException e) {

                            filepathList.clear();
                            updateView();
                            startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION);

                        } catch (final Exception e) {
                            // errorMsg is left set, so the failure check after the upload loop
                            // also acts on it unless a successful upload clears it first.
                            errorMsg = "EXCEPTION WHILE CREATING / CHECKING FOLDER :: " + Global.errorTrace(e);
                        }

                        if (!errorMsg.equals("")) {
                            // A final copy is captured because errorMsg can change before the
                            // report thread runs.
                            final String folderErrorMsg = errorMsg;
                            Thread t = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss a z", Locale.US);
                                    sdf.setTimeZone(TimeZone.getTimeZone("GMT+0000"));
                                    String time = sdf.format(System.currentTimeMillis());

                                    Log.e("", "Error LogVV Response" + Global.makeServerCallJsonResponse(15, "userPID=" + MainActivity.sUserPID + "&deviceDetails=" + MainActivity.sUsername + "||" + sdf.format(System.currentTimeMillis()) + "|Model:" + Build.MODEL + "|Android Version:" + Build.VERSION.RELEASE + "|MajorVersion" + Build.ID + "|Manufacturer:" + Build.MANUFACTURER + "|NumrAndroid Version:" + Global.getVersionInfo(getApplicationContext()) + "&errorLog=ERR-xxxxx:ERR-00006-Google Drive upload|StackTrace: " + folderErrorMsg));
                                }
                            });
                            t.start();
                        }
                    } else {

                        // With a cached folder id, the listing is still fetched to fill
                        // nonWorkingFoldersIds, but only the first page is read because no page
                        // token is passed.
                        FileList resultList = service.files().list()
                                .setQ("mimeType='application/vnd.google-apps.folder'")
                                .setSpaces("drive")
                                .setFields("nextPageToken, files(id, name)")
                                .setQ("trashed = false")
                                .execute();
                        List<File> result = resultList.getFiles();

                        for (File file : result) {
                            String filename = file.getName().toString();
                            nonWorkingFoldersIds.add(filename);
                        }
                    }
                    // Example: with three entries queued, uploadingimages becomes 3, 2 and 1 on
                    // successive passes, and the notification is given the count left after each
                    // removal: 2, 1 and 0.
                    while (filepathList.size() > 0) {
                        uploadingimages = filepathList.size();
                        filePath = filepathList.remove(0);

                        mNotificationHelper.progressUpdate(filepathList.size());

                        // Any Throwable from setProgress is swallowed, so the loop always counts
                        // up to 100.
                        while (myProgress < 100) {
                            try {
                                progressBar.setProgress(myProgress);
                                myProgress++;
                            } catch (Throwable t) {

                            }

                        }

                        try {
                            // Paths ending in "pdf" are fetched as a file. Others are decoded as a
                            // bitmap and re-saved into "Receipts". A null bitmap or any exception
                            // falls back to uploading the queued path as it is.
                            if (filePath.endsWith("pdf")) {
                                filepathtemp = Global.getFileFromUrl(filePath).toString();
                            } else {
                                Bitmap bmp = Global.getBitMapFromUrl(filePath);
                                if (bmp != null) {
                                    filepathtemp = Global.saveImage(bmp, filePath, "Receipts", false);
                                } else {
                                    filepathtemp = filePath;
                                }
                            }
                        } catch (Exception e) {
                            filepathtemp = filePath;
                        }

                        // A file is sent only when the folder id is known, and it is placed in
                        // that folder through setParents. Names ending in "pdf" go as
                        // application/pdf; everything else is sent as image/jpeg.
                        if (!foldid.equals("")) {
                            java.io.File fileContent = new java.io.File(filepathtemp);

                            if (!nonWorkingFoldersIds.contains(fileContent.getName())) {

                                if (filepathtemp.endsWith("pdf")) {
                                    FileContent mediaContent = new FileContent("application/pdf", fileContent);
                                    File file = new File();
                                    file.setName(fileContent.getName());
                                    file.setMimeType("application/pdf");
                                    file.setParents(Collections.singletonList(foldid));
                                    File createdfile = service.files().create(file, mediaContent).setFields("id,parents").execute();
                                } else {
                                    FileContent mediaContent = new FileContent("image/jpeg", fileContent);
                                    File file = new File();
                                    file.setName(fileContent.getName());
                                    file.setMimeType("image/jpeg");
                                    file.setParents(Collections.singletonList(foldid));
                                    File createdfile = service.files().create(file, mediaContent).setFields("id,parents").execute();
                                }

                            }

                            // Clearing filePath after each file means the auth-retry path below
                            // re-queues only a file that had not finished. errorMsg is also reset,
                            // so an earlier recorded error no longer triggers the failure block.
                            filePath = "";
                            updateView();
                            errorMsg = "";
                        }
                    }

                } catch (UserRecoverableAuthIOException e) {

                    // The consent screen is opened first. On the first occurrence, the unfinished
                    // path goes back to the front of the queue, the thread sleeps 10 seconds, and
                    // saveFileToDrive starts a fresh run on a new thread. Later occurrences record
                    // the error instead.
                    startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION);
                    if (count < 1) {
                        count++;
                        if (filePath != null && !filePath.equals("")) {
                            filepathList.add(0, filePath);
                        }
                        errorMsg = "";
                        try {
                            Thread.sleep(10000);
                            saveFileToDrive();
                        } catch (Exception ex) {
                            errorMsg = e.getMessage();
                        }
                    } else {
                        errorMsg = " UserRecoverableAuthIOException " + Global.errorTrace(e);
                        updateView();
                    }
                } catch (GoogleAuthIOException e) {
                    e.printStackTrace();

                    errorMsg = "IOException " + Global.errorTrace(e);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mNotificationHelper.completed();
                            showToast("Google Drive upload Fails");
                        }
                    });

                } catch (IOException e) {
                    e.printStackTrace();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mNotificationHelper.completed();

                            // The toast wording depends on whether the error trace contains the
                            // empty-name message. Every other IOException gets the rate-limit
                            // text.
                            if (Global.errorTrace(e).toString().contains("the name must not be empty")) {
                                showToast("Please Unlink and link again Google drive");
                            } else {
                                showToast("Issue in uploading to Google Drive and reason from Google Drive is \"User Rate Limit Exceeded\". Please try again later");
                            }
                        }
                    });

                    errorMsg = "IOException " + Global.errorTrace(e);

                } catch (Exception e) {

                    // showToast posts to the UI thread itself, so calling it from this worker
                    // thread is allowed.
                    showToast("Google Drive upload Fails");
                    errorMsg = "Exception " + Global.errorTrace(e);
                }

                // On failure, uploadingimages is reset so a new run can start. The queue is
                // cleared on the UI thread, a dialog is shown whose Ok closes the screen, and the
                // error is reported.
                if (!errorMsg.equals("")) {

                    uploadingimages = 0;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mNotificationHelper.completed();
                            progressBar.setVisibility(View.GONE);
                            filepathList.clear();

                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(DriveActivity.this);
                            alertDialogBuilder.setMessage("Error in Google Drive… Please try again...");
                            alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    onBackPressed();
                                }
                            });

                            AlertDialog alertDialog = alertDialogBuilder.create();
                            alertDialog.show();
                        }
                    });

                    // The report thread reads errorMsg when it runs and clears it afterwards, so
                    // it shares the field with anything that writes it meanwhile.
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss a z", Locale.US);
                            sdf.setTimeZone(TimeZone.getTimeZone("GMT+0000"));
                            String time = sdf.format(System.currentTimeMillis());

                            Log.e("", "Error LogVV Response" + Global.makeServerCallJsonResponse(15, "userPID=" + MainActivity.sUserPID + "&deviceDetails=" + MainActivity.sUsername + "||" + sdf.format(System.currentTimeMillis()) + "|Model:" + Build.MODEL + "|Android Version:" + Build.VERSION.RELEASE + "|MajorVersion" + Build.ID + "|Manufacturer:" + Build.MANUFACTURER + "|NumrAndroid Version:" + Global.getVersionInfo(getApplicationContext()) + "&errorLog=ERR-xxxxx:ERR-00006-Google Drive upload|StackTrace: " + errorMsg));
                            errorMsg = "";
                        }
                    });
                    t.start();
                }
            }
        });
        t.start();
    }

    /**
     * Builds a Drive client straight from the given credential, without the timeout wrapper or an
     * application name.
     */
    public Drive getDriveService(GoogleAccountCredential credential) {
        return new com.google.api.services.drive.Drive.Builder(
                AndroidHttp.newCompatibleTransport(),
                new GsonFactory(), credential).build();
    }

    /**
     * Can be called from any thread, because the toast is posted to the UI thread.
     */
    public void showToast(final String toast) {
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(getApplicationContext(), toast, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Posts a UI refresh. A non-empty queue shows the remaining count and progress bar and hides
     * the controls. An empty queue ends the notification, restores the controls, shows the
     * completion toast and resets uploadingimages. mNotificationHelper must already exist; it is
     * created in After_Got_Permission.
     */
    private void updateView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (filepathList.size() > 0) {
                    backupprogress.setVisibility(View.VISIBLE);
                    backupprogress.setText(getResources().getString(R.string.uploading_googledrive, filepathList.size()));

                    progressBar.setVisibility(View.VISIBLE);
                    toplayer.setVisibility(View.GONE);
                    mPhoto.setVisibility(View.GONE);
                    allow.setVisibility(View.GONE);
                } else {
                    mNotificationHelper.completed();
                    progressBar.setVisibility(View.GONE);
                    allow.setVisibility(View.VISIBLE);
                    backupprogress.setVisibility(View.GONE);
                    toplayer.setVisibility(View.VISIBLE);
                    mPhoto.setVisibility(View.VISIBLE);

                    if (filepathList.size() == 0) {
                        Toast.makeText(getApplicationContext(), "Uploading to Google Drive is completed.", Toast.LENGTH_SHORT).show();
                        uploadingimages = 0;
                    }
                }
            }
        });
    }

    /**
     * Finds the progress views, attaches the connect/disconnect and upload handlers, and sets up
     * the two date fields with their pickers, all formatted with the user's date format minus its
     * time part.
     */
    private void Drive() {

        backupprogress = (TextView) findViewById(R.id.backup_progress);
        backupprogress.setVisibility(View.GONE);

        progressBar.setVisibility(View.GONE);

        settings = getApplicationContext().getSharedPreferences("Settings", getApplicationContext().MODE_PRIVATE);

        datformat = settings.getString("Select Date format", "dd-MMM-yyyy hh:mm:ss a");

        // Only the exact suffix " hh:mm:ss a" is removed. Example: the default "dd-MMM-yyyy
        // hh:mm:ss a" becomes "dd-MMM-yyyy", while a format with a different time pattern would
        // keep it.
        String dateformat = datformat.replace(" hh:mm:ss a", "");

        LinearLayout textLayout1 = (LinearLayout) findViewById(R.id.startdatepicker);
        LinearLayout textLayout2 = (LinearLayout) findViewById(R.id.enddatepicker);


        sdff = new SimpleDateFormat("dd/MM/yyyy");
        // This sdf is replaced at the assignment below, before any date is formatted or parsed.
        sdf = new SimpleDateFormat("dd-MMM-yyyy");

        btn_allow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When the label equals this exact text, the stored email is cleared and the
                // controls are hidden. Any other label starts sign-in.
                if (btn_allow.getText().equals("Disconnect from Google Drive")) {
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("GoogleDriveID", "");
                    editor.commit();
                    accountName = "";
                    btn_allow.setText(getResources().getString(R.string.connect_gdrive));
                    toplayer.setVisibility(View.GONE);
                    mPhoto.setVisibility(View.GONE);
                } else {
                    requestSignIn();
                }
            }
        });

        mPhoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button calls After_Got_Permission directly, without going through saveTask's
                // permission check.
                After_Got_Permission();
            }
        });


        // The start date defaults to the first day of the current month and the end date to today.
        // Both keep the current time of day.
        startCalender = Calendar.getInstance();
        mYear1 = startCalender.get(Calendar.YEAR);
        mMonth1 = startCalender.get(Calendar.MONTH);
        startCalender.set(Calendar.DAY_OF_MONTH, 1);
        mDay1 = startCalender.get(Calendar.DAY_OF_MONTH);

        sdf = new SimpleDateFormat(dateformat);
        TextView startDate = (TextView) findViewById(R.id.startdate);
        startDate.setText(sdf.format(startCalender.getTime()));

        startDate.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 of getCompoundDrawables is the right drawable (left, top, right,
                // bottom). A tap counts only when its x falls within that drawable's width of the
                // field's right edge, so the field must have a right drawable set.
                final int DRAWABLE_RIGHT = 2;

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (event.getRawX() >= (startDate.getRight() - startDate.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        dpicker = new DatePickerDialog(DriveActivity.this,
                                new DatePickerDialog.OnDateSetListener() {

                                    @Override
                                    public void onDateSet(DatePicker view,
                                                          int year, int monthOfYear, int dayOfMonth) {
                                        mYear1 = year;
                                        mMonth1 = monthOfYear;
                                        mDay1 = dayOfMonth;
                                        // Only year, month and day change. The calendar keeps its
                                        // original time of day.
                                        startCalender.set(mYear1, mMonth1, mDay1);
                                        SimpleDateFormat formatter = new SimpleDateFormat(dateformat);
                                        startDate.setText(formatter.format(startCalender.getTime()));
                                    }
                                }, mYear1, mMonth1, mDay1);

                        dpicker.show();
                        return true;
                    }
                }
                return false;
            }
        });


        endCalender = Calendar.getInstance();
        mYear2 = endCalender.get(Calendar.YEAR);
        mMonth2 = endCalender.get(Calendar.MONTH);
        mDay2 = endCalender.get(Calendar.DAY_OF_MONTH);

        endDate = (TextView) findViewById(R.id.enddate);
        endDate.setText(sdf.format(endCalender.getTime()));

        endDate.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int DRAWABLE_RIGHT = 2;

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (event.getRawX() >= (endDate.getRight() - endDate.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        // This local dpicker hides the field of the same name, so the end-date
                        // picker is never stored in it.
                        DatePickerDialog dpicker = new DatePickerDialog(DriveActivity.this,
                                new DatePickerDialog.OnDateSetListener() {

                                    @Override
                                    public void onDateSet(DatePicker view,
                                                          int year, int monthOfYear, int dayOfMonth) {
                                        mYear2 = year;
                                        mMonth2 = monthOfYear;
                                        mDay2 = dayOfMonth;

                                        endCalender.set(mYear2, mMonth2, mDay2);
                                        SimpleDateFormat formatter = new SimpleDateFormat(dateformat);
                                        endDate.setText(formatter.format(endCalender.getTime()));
                                    }
                                }, mYear2, mMonth2, mDay2);

                        dpicker.show();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Needs a linked account; without one it records a message and requests sign-in. It parses
     * both date fields with sdf and rejects dates not before now plus five minutes. It also
     * rejects a start after the end. It then builds the report request and starts UploadDate. Any
     * non-empty errorMsg at the end is reported to the server.
     */
    void After_Got_Permission() {
        try {

            if (!accountName.equals("")) {

                Date StartDate = sdf.parse(((TextView) findViewById(R.id.startdate)).getText().toString().trim());
                Date EndDate = sdf.parse(((TextView) findViewById(R.id.enddate)).getText().toString().trim());

                Calendar currCalendar = Calendar.getInstance();
                // A date typed without a time parses to midnight, so today's date passes the check
                // and tomorrow's does not.
                currCalendar.add(Calendar.MINUTE, 5);
                Date Date = currCalendar.getTime();

                if (!StartDate.before(Date) || !EndDate.before(Date)) {
                    Toast.makeText(this, "Future date not allowed", Toast.LENGTH_LONG).show();
                } else if (StartDate.before(EndDate) || StartDate.equals(EndDate)) {
                    String StartDatestr = "", EndDatestr = "";

                    try {
                        // The same field text is parsed again and re-formatted as dd/MM/yyyy, the
                        // form sent as dateStart and dateEnd.
                        Date dStartDate = sdf.parse(((TextView) findViewById(R.id.startdate)).getText().toString().trim());
                        Date dEndDate = sdf.parse(((TextView) findViewById(R.id.enddate)).getText().toString().trim());
                        StartDatestr = sdff.format(dStartDate);
                        EndDatestr = sdff.format(dEndDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    JSONObject reportObject = new JSONObject();

                    try {
                        reportObject.put("userPID", MainActivity.sUserPID);
                        reportObject.put("dateStart", StartDatestr);
                        reportObject.put("dateEnd", EndDatestr);
                        SimpleDateFormat zoneFormat = new SimpleDateFormat("Z");
                        String timezone = zoneFormat.format(new Date(System.currentTimeMillis()));
                        // Turns the "Z" offset into GMT form. Example: "+0530" becomes "GMT" +
                        // "+05" + ":" + "30" = "GMT+05:30", which URL encoding then turns into
                        // "GMT%2B05%3A30".
                        timezone = "GMT" + timezone.substring(0, 3) + ":" + timezone.substring(3, timezone.length());
                        timezone = URLEncoder.encode(timezone);
                        reportObject.put("timezone", timezone);

                        String eparams = "reportsMapJson=" + reportObject.toString();

                        // The notification helper is created here, before UploadDate and
                        // saveFileToDrive use it.
                        mNotificationHelper = new NotificationHelper(this);

                        CharSequence startdate = ((TextView) findViewById(R.id.startdate)).getText().toString().trim();

                        CharSequence enddate = endDate.getText().toString().trim();
                        // Example: start text S and end text E give "-S-TO-E", which UploadDate
                        // uses in the spreadsheet file name.
                        String Filename = "-" + startdate + "-TO-" + enddate;
                        UploadDate uploadDate = new UploadDate();
                        uploadDate.setFileNamePart(Filename);
                        uploadDate.execute(eparams);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(this, "Start date should be less than end date", Toast.LENGTH_LONG).show();
                }
            } else {
                errorMsg = "Opening Account List in After_Got_Permission ";
                requestSignIn();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (Exception e) {
            errorMsg += " ::  After_Got_Permission :: " + Global.errorTrace(e);
        }

        // Also runs when no account was linked, because that branch set errorMsg before requesting
        // sign-in.
        if (!errorMsg.equals("")) {

            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss a z", Locale.US);
                    sdf.setTimeZone(TimeZone.getTimeZone("GMT+0000"));
                    String time = sdf.format(System.currentTimeMillis());

                    Log.e("", "Error LogVV Response" + Global.makeServerCallJsonResponse(15, "userPID=" + MainActivity.sUserPID + "&deviceDetails=" + MainActivity.sUsername + "||" + sdf.format(System.currentTimeMillis()) + "|Model:" + Build.MODEL + "|Android Version:" + Build.VERSION.RELEASE + "|MajorVersion" + Build.ID + "|Manufacturer:" + Build.MANUFACTURER + "|NumrAndroid Version:" + Global.getVersionInfo(getApplicationContext()) + "&errorLog=ERR-xxxxx:ERR-00006-Google Drive upload|StackTrace: " + errorMsg));
                    errorMsg = "";
                }
            });
            t.start();
        }
    }

    /**
     * Fetches the receipts for the date range in doInBackground, then on the UI thread builds the
     * upload queue and the spreadsheet and starts saveFileToDrive. The file name part must be set
     * before execute, because onPostExecute uses it.
     */
    private class UploadDate extends AsyncTask<String, Void, Void> {
        String result = "";
        ArrayList<InboxItem> mTempReceiptList = null;
        String filepath = null;
        ArrayList<String> thumbs = null;
        String filenamepart = null;

        public void setFileNamePart(String filenamepart) {
            this.filenamepart = filenamepart;
        }

        @Override
        protected Void doInBackground(String... params) {

            // The response must be a JSON array whose first element is the array of receipt
            // objects.
            result = Global.makeServerCallJsonResponse(16, params[0]);
            mTempReceiptList = new ArrayList<>();
            try {
                JSONArray jsonArray = new JSONArray(result).getJSONArray(0);

                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        // Each receipt is parsed separately, so a malformed entry is skipped
                        // without dropping the rest.
                        InboxItem mInboxItem = Global.getInboxItem(jsonArray.getJSONObject(i));
                        mTempReceiptList.add(mInboxItem);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                // If the response cannot be parsed at all, the list stays empty and onPostExecute
                // shows the "can't find" toast.
                e.printStackTrace();
                // Runs on a worker thread, so the toast is posted to the UI thread
                showToast("Can't find any receipt images for g iven start date and end date or already uploaded");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {


            // Queues each receipt with a non-empty receiptUrl. A local copy found by
            // chkFileAvailability is preferred; otherwise the URL is cut at its first '?',
            // dropping the query string.
            if (mTempReceiptList.size() > 0) {
                filepathList = new ArrayList<>();

                for (int i = 0; i < mTempReceiptList.size(); i++) {

                    if (!mTempReceiptList.get(i).receiptUrl.equals("")) {
                        filepath = Global.chkFileAvailability(mTempReceiptList.get(i).receiptUrl, "Receipts");
                        if (filepath == null) {
                            filepath = mTempReceiptList.get(i).receiptUrl.split(Pattern.quote("?"))[0];
                        }
                        String temp = filepath.substring(filepath.lastIndexOf('/') + 1);
                        filepathList.add(filepath);
                    }
                }

                WriteExcel mWriteExcel = new WriteExcel();
                java.io.File folder = new java.io.File(Global.extStorageDirectory + "/" + Global.APP_FOLDER + "/Receipts/MetadataBackup/");
                folder.mkdirs();

                // Slashes in the name part become '-', so a date format using '/' does not add
                // directory levels to the spreadsheet path.
                java.io.File file = new java.io.File(folder, "NumrBackup" + filenamepart.replace("/", "-") + ".xls");
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                Context c = getApplicationContext();
                SharedPreferences settings = c.getApplicationContext().getSharedPreferences("Settings", c.getApplicationContext().MODE_PRIVATE);

                mWriteExcel.setReceiptList(mTempReceiptList);
                String currency = settings.getString("Default Currency", "USD");
                mWriteExcel.setDefaultCurrency(currency);

                // The sheet path is added after all receipts, so it is uploaded last.
                filepathList.add(file.getPath());

                mWriteExcel.setOutputFile(file.getPath());
                try {
                    mWriteExcel.write();
                } catch (WriteException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // More than one entry means at least one receipt besides the sheet; a sheet alone
                // is not uploaded.
                if (filepathList.size() > 1) {
                    try {
                        // No run may be active, and service must exist, meaning sign-in has
                        // completed.
                        if (uploadingimages == 0) {

                            if (service != null) {
                                // The notification starts with the full queue size, including the
                                // sheet.
                                mNotificationHelper.createNotification("Uploading to Google Drive...", filepathList.size());
                                progressBar.setProgress(myProgress);
                                updateView();
                                saveFileToDrive();
                            } else {
                                Toast.makeText(getApplicationContext(), "Please Give access  Storage Google Drive Permission to save Receipt", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            showToast("Backup Uploading is in Progress...");
                        }

                    } catch (final Exception e) {
                        e.printStackTrace();

                        Thread t = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss a z");
                                sdf.setTimeZone(TimeZone.getTimeZone("GMT+0000"));
                                String time = sdf.format(System.currentTimeMillis());

                                Log.e("", "Error LogVV Response" + Global.makeServerCallJsonResponse(15, "userPID=" + MainActivity.sUserPID + "&deviceDetails=" + MainActivity.sUsername + "||" + sdf.format(System.currentTimeMillis()) + "|Model:" + Build.MODEL + "|Android Version:" + Build.VERSION.RELEASE + "|MajorVersion" + Build.ID + "|Manufacturer:" + Build.MANUFACTURER + "|NumrAndroid Version:" + Global.getVersionInfo(getApplicationContext()) + "&errorLog=ERR-xxxxx:ERR-00006-Google Drive upload|StackTrace: " + Global.errorTrace(e)));
                            }
                        });
                        t.start();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Can't find any receipt images for given start date and end date or already uploaded", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), "Can't find any receipt images for given start date and end date or already uploaded", Toast.LENGTH_LONG).show();
            }
            super.onPostExecute(result);
        }
    }



    /**
     * Checks only GET_ACCOUNTS.
     */
    private boolean hasStoregePermission() {
        return EasyPermissions.hasPermissions(this, Manifest.permission.GET_ACCOUNTS);
    }

    /**
     * EasyPermissions calls this method again once the permission for RC_STORAGE_PERM is granted.
     * Below Android M, permissions are granted at install, so it proceeds directly.
     */
    @AfterPermissionGranted(RC_STORAGE_PERM)
    public void saveTask() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (hasStoregePermission()) {
                After_Got_Permission();
            } else {
                // Do not have permissions, request them now
                EasyPermissions.requestPermissions(this, getString(R.string.rationale_goole_stroge), RC_STORAGE_PERM, Manifest.permission.GET_ACCOUNTS);
            }
        } else {
            After_Got_Permission();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets EasyPermissions dispatch to the callbacks below and to the method
        // annotated for this request code.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        Toast.makeText(getApplicationContext(), getString(R.string.rationale_goole_stroge), Toast.LENGTH_LONG).show();
    }


    /**
     * Wraps another initializer so its setup, such as the credential's authorization, runs first
     * and the timeouts set afterwards are not overwritten. 7 * 60000 is 420000 ms and 5 * 60000 is
     * 300000 ms.
     */
    private HttpRequestInitializer setHttpTimeout(final HttpRequestInitializer requestInitializer) {
        return new HttpRequestInitializer() {
            @Override
            public void initialize(HttpRequest httpRequest) throws IOException {
                requestInitializer.initialize(httpRequest);
                httpRequest.setConnectTimeout(7 * 60000);  // 7 minutes connect timeout
                httpRequest.setReadTimeout(5 * 60000);  // 5 minutes read timeout
            }
        };
    }

    @Override
    public void onRationaleAccepted(int requestCode) {

    }

    @Override
    public void onRationaleDenied(int requestCode) {

    }
}
