package com.melleria.numr.scanreceipt;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Fragment showing the details of a receipt.
 */
public class ReceiptDetail extends Fragment implements EasyPermissions.PermissionCallbacks

{

    View layout;
    String data = "";
    MenuItem delete;
    public String receiptImagePath = "";
    public InboxItem mCurrentInboxItem = null;
    AlertDialog.Builder dialog;
    SharedPreferences settings;
    AlertDialog.Builder builder;
    ViewGroup container = null;
    public static String chooserType = "";
    boolean checkType = false;
    String upload_option = "";

    /**
     * Wires the click handler of the receipt image view: checks the upload limit, then
     * offers file-type choices and starts the picker for the chosen file type.
     */
    public void setFolderOnClick(final Context mContext) {

        View tr = container.findViewById(R.id.imageView4);
        tr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Any file left at receiptImagePath by an earlier pick is removed before a new
                // pick begins. A null path skips the removal.
                if (receiptImagePath != null) {
                    File tempImage = new File(receiptImagePath);
                    if (tempImage.exists()) {
                        tempImage.delete();
                    }
                }
                new MainActivity();
                // When the upload limit is reached, no picker opens on this click. Only the
                // upgrade prompt is shown.
                if (MainActivity.exceedsLimit) {

                    AlertDialog.Builder limitBuilder = new AlertDialog.Builder(getActivity());
                    limitBuilder.setMessage("You have reached the maximum image upload limit.Please upgrade to use this feature.");

                    limitBuilder.setPositiveButton(getResources().getString(R.string.btn_yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Without a connection, a toast appears and nothing else happens.
                            if (Global.dc.isConnectingToInternet()) {
                                Intent upgradeIntent = new Intent(mContext, WebViewUpgrade.class);
                                upgradeIntent.putExtra("UpgradeURl", Global.getBillingUrl(25, "PLUS"));
                                SharedPreferences settings = getActivity().getSharedPreferences("Settings", Context.MODE_PRIVATE);
                                String planType = settings.getString("planType", "FREE");

                                // Only the ACCOUNTANTFREE plan starts the web view, and it does so
                                // with the ACCOUNTANTPRO billing URL. Every other plan, including
                                // the FREE default, gets the upgrade dialog, so the PLUS URL set
                                // above is never opened.
                                if (planType.equals("ACCOUNTANTFREE")) {
                                    upgradeIntent.putExtra("UpgradeURl", Global.getBillingUrl(25, "ACCOUNTANTPRO"));
                                    startActivity(upgradeIntent);
                                } else
                                    Global.showUpgradeDialog(getActivity(), "BASIC", "");
                            } else
                                Toast.makeText(getActivity(), getResources().getString(R.string.txt_errormsg_nointernet), Toast.LENGTH_LONG).show();
                        }
                    });

                    // Choosing No only closes the dialog.
                    limitBuilder.setNegativeButton(getResources().getString(R.string.btn_no), null);
                    AlertDialog diag = limitBuilder.create();
                    diag.show();


                } else {
                    // This flag is set and the shared bitmap holder is emptied before any picker
                    // is started, on every branch below.
                    Global.existingImage = true;
                    Global.mBitmapHolder.clear();



                    final Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);

                    photoPickerIntent.setType("image/*");
                    photoPickerIntent.addCategory(Intent.CATEGORY_DEFAULT);

                    // The file type comes from the extension of the current receipt URL and
                    // defaults to "jpg" when there is no item or the URL contains "null". For
                    // example, "receipts/a1.pdf" gives "pdf". A URL with no dot gives the whole
                    // string back, because lastIndexOf returns -1 and substring(0) is the full
                    // text.
                    String path = null;
                    String fileType = "jpg";
                    if(mCurrentInboxItem != null)
                        path = mCurrentInboxItem.receiptUrl.trim();

                    if(path != null && !path.contains("null"))
                        fileType = path.substring(path.lastIndexOf('.') + 1);

                    // Only all-lowercase or all-uppercase extensions match here. A mixed-case
                    // value such as "Pdf" goes to the append branch below.
                    if(fileType.equals("doc") || fileType.equals("DOC") || fileType.equals("DOCX") || fileType.equals("docx") || fileType.equals("pdf") || fileType.equals("PDF"))
                    {
                        // For document receipts, appending is not offered. The user only picks the
                        // type of the new upload.
                        AlertDialog.Builder takePhotoBuilder = new AlertDialog.Builder(getActivity());

                        takePhotoBuilder.setMessage("Please choose the file type you want to upload.");

                        takePhotoBuilder.setPositiveButton("Image",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        chooserType = "image";
                                        startActivityForResult(photoPickerIntent,
                                                2);
                                        // An empty path is passed on every branch except the
                                        // append case that found a local image file.
                                        FragmentViewContainer.mngfarg.deleteScanObject("");

                                    }
                                });

                        takePhotoBuilder.setNegativeButton("PDF",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        photoPickerIntent.setType("*/*");

                                        startActivityForResult(photoPickerIntent,
                                                2);
                                        FragmentViewContainer.mngfarg.deleteScanObject("");
                                    }
                                });
                        AlertDialog diag = takePhotoBuilder.create();
                        diag.show();

                    }
                    else {
                        // For image receipts with a stored URL, the user is asked whether to
                        // append before any picker opens.
                        if(path != null && !path.contains("null"))
                        {
                            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setMessage("Do you want to append to already existing receipt");


                            builder.setPositiveButton(getResources().getString(R.string.btn_yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    // Both snap counters restart at zero before the append flow
                                    // starts.
                                    InbuildCamera.snapcount=0;
                                    AndroidCamera.snapcount=0;

                                    String path = mCurrentInboxItem.receiptUrl.trim();
                                    // An empty URL also skips the download and opens the picker
                                    // directly.
                                    if (path != null && !path.contains("null") && !path.equals("")) {

                                        // The picker opens only after this task has found the
                                        // existing receipt locally or tried to download it. That
                                        // makes the local path ready for deleteScanObject.
                                        new AsyncTask<String, String, Void>() {
                                            ProgressDialog dialog = null;
                                            boolean mResponseStatus = false;
                                            String extention = "";
                                            String urlstr = "";
                                            String filepath = "";
                                            Bitmap bm = null;

                                            @Override
                                            protected void onPreExecute() {
                                                dialog = ProgressDialog.show(mContext, "", "Please wait", true);
                                                dialog.show();
                                                super.onPreExecute();
                                            }

                                            @Override
                                            protected Void doInBackground(String... params) {
                                                // The extension is taken from the URL before any
                                                // download. It later decides whether the local path
                                                // or an empty string is handed to deleteScanObject.
                                                extention = params[0].substring(params[0].lastIndexOf('.') + 1);
                                                urlstr = params[0];
                                                // A non-null result is used as is, and the download
                                                // is skipped.
                                                filepath = Global.chkFileAvailability(params[0], "Receipts");
                                                if (filepath == null) {
                                                    try {
                                                        // Only spaces in the last path segment are encoded,
                                                        // and the directory part is kept as it is. For
                                                        // example, "dir/my bill.jpg" becomes
                                                        // "dir/my%20bill.jpg".
                                                        int i = urlstr.lastIndexOf('/');
                                                        String Path = urlstr.substring(i + 1);
                                                        String web = urlstr.substring(0, i + 1);

                                                        Path = Path.replaceAll(" ", "%20");
                                                        String p = web + Path;

                                                        URL url = new URL(p);
                                                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                                                        // A connect or read timeout of 10 seconds ends in
                                                        // the catch block below.
                                                        conn.setReadTimeout(10000 /* milliseconds */);
                                                        conn.setConnectTimeout(10000 /* milliseconds */);

                                                        InputStream in = conn.getInputStream();


                                                        String fileName = "";
                                                        String fileExtension = "jpg";
                                                        fileName = params[0];
                                                        // The extension defaults to "jpg" when the name has
                                                        // no dot.
                                                        if (fileName != null && fileName.length() > 0 && fileName.lastIndexOf('.')!=-1)
                                                            fileExtension = fileName.substring(fileName.lastIndexOf('.')+1);
                                                        try {
                                                            if (fileName.lastIndexOf('/')!=-1)
                                                                fileName = fileName.substring(fileName.lastIndexOf('/')+1);

                                                            // The extension text is removed from the name, then
                                                            // every character outside the class is dropped,
                                                            // including the dot and spaces, and the result is
                                                            // lowercased. For example, "My Bill.JPG" becomes "My
                                                            // Bill." and then "mybill", so the file is saved as
                                                            // "mybill.JPG".
                                                            if (fileName.lastIndexOf('.')!=-1)
                                                                fileName = fileName.replace(fileName.substring(fileName.lastIndexOf('.')+1),"").replaceAll("[^a-zA-Z0-9-_]","").toLowerCase();
                                                            else fileName = fileName.replaceAll("[^a-zA-Z0-9-_]","").toLowerCase();
                                                        }catch (Exception e){e.printStackTrace();}
                                                        // The file is saved under external storage in
                                                        // APP_FOLDER/Receipts. If a file with the same
                                                        // cleaned name already exists, it is overwritten.
                                                        File directory = new File(Environment.getExternalStorageDirectory().toString()
                                                                + "/" + Global.APP_FOLDER + "/Receipts/");
                                                        directory.mkdirs();
                                                        File sd = new File(directory, fileName + "." + fileExtension);

                                                        FileOutputStream fos = new FileOutputStream(sd);

                                                        byte[] buffer = new byte[1024];
                                                        int len1 = 0;
                                                        // The stream is copied in 1 KB chunks until read
                                                        // returns -1.
                                                        while ((len1 = in.read(buffer)) != -1) {
                                                            fos.write(buffer, 0, len1);
                                                        }
                                                        filepath = sd.getAbsolutePath();
                                                    } catch (Exception e) {

                                                        e.printStackTrace();
                                                        // On any failure, the argument itself is used when
                                                        // it names an existing local file. Otherwise
                                                        // filepath stays null and the picker opens without a
                                                        // path.
                                                        filepath = null;
                                                        File localImage = new File(params[0]);
                                                        if (localImage.exists())
                                                            filepath = params[0];
                                                    }
                                                }
                                                return null;
                                            }

                                            @Override
                                            protected void onPostExecute(Void result) {

                                                // The progress dialog is dismissed even when the
                                                // fragment is no longer attached.
                                                if (dialog != null)
                                                    dialog.dismiss();

                                                // Fragment.startActivityForResult throws when the
                                                // fragment is detached, and the download can outlast
                                                // the fragment. In that case nothing more happens.
                                                if (isAdded()) {

                                                    // Every branch opens the picker with request code 2.
                                                    // Only an image receipt with a resolved local file
                                                    // passes that file's path to deleteScanObject.
                                                    if ((filepath != null)) {
                                                        if (extention.equalsIgnoreCase("pdf") || extention.equalsIgnoreCase("doc") || extention.equalsIgnoreCase("docx")) {
                                                            startActivityForResult(
                                                                    photoPickerIntent,
                                                                    2);
                                                            FragmentViewContainer.mngfarg.deleteScanObject("");
                                                        } else {
                                                            try {

                                                                startActivityForResult(
                                                                        photoPickerIntent,
                                                                        2);
                                                                FragmentViewContainer.mngfarg.deleteScanObject(filepath);

                                                            } catch (Exception e) {
                                                                startActivityForResult(
                                                                        photoPickerIntent,
                                                                        2);
                                                                FragmentViewContainer.mngfarg.deleteScanObject("");
                                                            }

                                                        }
                                                    } else {
                                                        startActivityForResult(
                                                                photoPickerIntent,
                                                                2);
                                                        FragmentViewContainer.mngfarg.deleteScanObject("");
                                                    }


                                                }

                                                super.onPostExecute(result);
                                            }
                                        }.execute(path);

                                    } else {
                                        startActivityForResult(
                                                photoPickerIntent, 2);
                                        FragmentViewContainer.mngfarg.deleteScanObject("");
                                    }
                                }
                            });

                            // Choosing No falls back to the saved picker preference, the same way
                            // a receipt without a URL does.
                            builder.setNegativeButton(getResources().getString(R.string.btn_no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    SharedPreferences settings = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
                                    String option = settings.getString("filepickertype", "");

                                    // An empty preference or "Always Ask" shows the type chooser.
                                    // "image" and "pdf" open the picker directly, and any other
                                    // saved value opens nothing.
                                    if (option != null && !option.equals("") && !option.equalsIgnoreCase("Always Ask")) {
                                        if (option.equalsIgnoreCase("image")) {
                                            startActivityForResult(
                                                    photoPickerIntent,
                                                    2);
                                            FragmentViewContainer.mngfarg.deleteScanObject("");

                                        } else if (option.equalsIgnoreCase("pdf")) {
                                            photoPickerIntent.setType("*/*");
                                            startActivityForResult(
                                                    photoPickerIntent,
                                                    2);
                                            FragmentViewContainer.mngfarg.deleteScanObject("");

                                        }
                                    } else {
                                        // In this branch, the ticked checkbox is not used to save
                                        // the choice.
                                        final View checkBox = View.inflate(mContext, R.layout.fileupload_typeask, null);

                                        CheckBox chk = (CheckBox) checkBox.findViewById(R.id.checkbox);
                                        chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                            @Override
                                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                                if (isChecked) {
                                                    checkType = true;

                                                }
                                            }
                                        });


                                        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                                        alert.setView(checkBox);

                                        alert.setPositiveButton("Image", new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {

                                                chooserType = "image";
                                                startActivityForResult(photoPickerIntent,
                                                        2);
                                                FragmentViewContainer.mngfarg.deleteScanObject("");
                                            }
                                        });

                                        alert.setNegativeButton("PDF", new DialogInterface.OnClickListener() {

                                            public void onClick(DialogInterface dialog,
                                                                int whichButton) {

                                                // chooserType records the choice so it can be read
                                                // after the picker returns.
                                                chooserType = "pdf";
                                                photoPickerIntent.setType("*/*");
                                                startActivityForResult(
                                                        photoPickerIntent,
                                                        2);
                                                FragmentViewContainer.mngfarg.deleteScanObject("");

                                            }
                                        });

                                        alert.create().show();


                                    }

                                }
                            });

                            AlertDialog diag = builder.create();
                            diag.show();
                        }
                        else {


                            // This path is for receipts that have no stored URL, and for the case
                            // where there is no current item.
                            final SharedPreferences settings = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
                            String option = settings.getString("filepickertype", "");

                            if (option!=null && !option.equals("") && !option.equalsIgnoreCase("Always Ask")){
                                if (option.equalsIgnoreCase("image")) {
                                    startActivityForResult(
                                            photoPickerIntent,
                                            2);
                                    FragmentViewContainer.mngfarg.deleteScanObject("");

                                } else if (option.equalsIgnoreCase("pdf")) {
                                    photoPickerIntent.setType("*/*");
                                    startActivityForResult(
                                            photoPickerIntent,
                                            2);
                                    FragmentViewContainer.mngfarg.deleteScanObject("");

                                }
                                // Returning here skips the data assignment at the end of the
                                // handler.
                                return;
                            }else {
                                final View checkBox = View.inflate(mContext, R.layout.fileupload_typeask, null);

                                CheckBox chk = (CheckBox) checkBox.findViewById(R.id.checkbox);
                                chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                        if (isChecked) {
                                            checkType = true;

                                        }
                                    }
                                });


                                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                                alert.setView(checkBox);

                                alert.setPositiveButton("Image", new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {

                                        // When the box was ticked, the choice is saved as
                                        // filepickertype. Later clicks then go straight to that
                                        // picker without this dialog. commit writes synchronously
                                        // before the picker starts.
                                        if (checkType){
                                            upload_option = "image";

                                            SharedPreferences.Editor editor = settings.edit();
                                            editor.putString("filepickertype",upload_option);
                                            editor.commit();
                                        }
                                        chooserType = "image";
                                        startActivityForResult(photoPickerIntent,
                                                2);
                                        FragmentViewContainer.mngfarg.deleteScanObject("");
                                    }
                                });

                                alert.setNegativeButton("PDF", new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        if (checkType){
                                            upload_option = "pdf";

                                            SharedPreferences.Editor editor = settings.edit();
                                            editor.putString("filepickertype",upload_option);
                                            editor.commit();
                                        }
                                        photoPickerIntent.setType("*/*");
                                        startActivityForResult(
                                                photoPickerIntent,
                                                2);
                                        FragmentViewContainer.mngfarg.deleteScanObject("");

                                    }
                                });

                                alert.create().show();


                            }

                        }
                    }

                    // This is reached on every non-limited path except the saved-preference return
                    // above.
                    data = "get";
                }
            }
        });
    }
}
