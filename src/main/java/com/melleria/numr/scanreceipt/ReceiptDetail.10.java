package com.melleria.numr.scanreceipt;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import java.util.Collections;
import pub.devrel.easypermissions.EasyPermissions;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetSequence;
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.RectanglePromptFocal;

/**
 * Receipt detail screen, including Google Drive backup settings, upgrade
 * prompts, the helper that builds a Drive service, and the guided tour that
 * disables and restores the screen controls.
 */
public class ReceiptDetail extends Fragment implements EasyPermissions.PermissionCallbacks {

    AlertDialog.Builder builder;
    /**
     * Reattached to categorylayout when the tour ends or the fragment pauses. While it is still
     * null, that call clears the click listener.
     */
    View.OnClickListener ocl = null;
    /**
     * Every view lookup in this class goes through container, so it must be assigned before any of
     * these methods runs.
     */
    ViewGroup container = null;
    /**
     * Kept so that onPause can dismiss a tour that is still running.
     */
    MaterialTapTargetSequence materialTapTargetSequence;




        /**
         * Rebuilds the shared Drive service from the last signed-in Google account. If a Drive ID
         * is stored, it also makes Google Drive the backup mode unless the stored mode is some
         * other value.
         */
        public void Google_Drive_Save()
        {
                SharedPreferences settings = getActivity().getSharedPreferences("Settings", Context.MODE_PRIVATE);
                DriveActivity.accountName = settings.getString("GoogleDriveID", "");
                // Null when no account is signed in. Then neither the service, the icons nor the
                // preference change.
                GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(getActivity());
                if (account != null) {
                    DriveActivity.googleSignInAccount = account;
                    // The DRIVE_FILE scope limits access to files this app created or opened. The
                    // exponential back-off applies to token requests.
                    GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(
                            getActivity(), Collections.singleton(DriveScopes.DRIVE_FILE))
                            .setBackOff(new ExponentialBackOff());
                    credential.setSelectedAccount(account.getAccount());

                    // The service and account are published through static fields on
                    // DriveActivity, so this replaces whatever service was there before.
                    DriveActivity.service = new com.google.api.services.drive.Drive.Builder(
                            AndroidHttp.newCompatibleTransport(),
                            new GsonFactory(),
                            credential)
                            .setApplicationName("Numreceipt")
                            .build();

                    DriveActivity.accountName = settings.getString("GoogleDriveID", "");
                    // The ID is read again after the service is built. An empty ID leaves the
                    // icons and preference untouched even though the service has been replaced.
                    if (!DriveActivity.accountName.equals("")) {
                        // With no "Auto BackUp" key, the first getString returns its default
                        // "None", so a missing key takes this branch and is set to Google Drive.
                        // The second getString, defaulting to "Dropbox", only matters when a
                        // stored value is present.
                        if (settings.getString("Auto BackUp", "None").toLowerCase().equals("none")
                                || settings.getString("Auto BackUp", "Dropbox").toLowerCase().equals("dropbox")) {
                            ((ImageView)container.findViewById(R.id.gdrive)).setImageDrawable(getResources().getDrawable(R.drawable.manual_drive));
                            ((ImageView)container.findViewById(R.id.dropbox)).setImageDrawable(getResources().getDrawable(R.drawable.drop_manual));
                            // commit() writes synchronously. Its success result is ignored here.
                            SharedPreferences.Editor edi=settings.edit();
                            edi.putString("Auto BackUp","Google Drive");
                            edi.commit();
                        }
                        else if (settings.getString("Auto BackUp", "Google Drive").toLowerCase().equals("google drive") ) {
                            ((ImageView)container.findViewById(R.id.dropbox)).setImageDrawable(getResources().getDrawable(R.drawable.drop_manual));
                            ((ImageView)container.findViewById(R.id.gdrive)).setImageDrawable(getResources().getDrawable(R.drawable.manual_drive));
                            SharedPreferences.Editor edi=settings.edit();
                            edi.putString("Auto BackUp","Google Drive");
                            edi.commit();
                        }
                        else {
                            ((ImageView)container.findViewById(R.id.gdrive)).setImageDrawable(getResources().getDrawable(R.drawable.drive_unselected));
                            // Any other stored value ends here, so the preference becomes "None"
                            // and the Drive icon shows as unselected. Drive is never turned on
                            // from this branch.
                            SharedPreferences.Editor edi=settings.edit();
                            edi.putString("Auto BackUp","None");
                            edi.commit();
                        }
                    }
                }

        }

    private void  Google_Drive_Alter_Upgrade()
    {
        final Context context = container.getContext();
        SharedPreferences settings= context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        String Planstatus=settings.getString("planType","FREE");
        // The upgrade dialog appears only for these five plan names. A missing planType defaults
        // to "FREE" and shows the dialog. Any other plan returns silently.
        if(Planstatus.equals("FREE")||Planstatus.equals("BASIC")||Planstatus.equals("BUSINESSFREE")||Planstatus.equals("BUSINESSBASIC")||Planstatus.equals("ACCOUNTANTFREE")){
            AlertDialog.Builder builder= new AlertDialog.Builder(context);
            String role= settings.getString("RoleName","");
            String upgradetitle="PLUS / PRO";
            // The role changes only the plan names shown in the message. Any other role, or none,
            // keeps "PLUS / PRO".
            if(role.equals("BUSINESSOWNER"))
                upgradetitle="BUSINESSPLUS / BUSINESSPRO";
            else if(role.equals("ACCOUNTANT"))
                upgradetitle="ACCOUNTANTPRO";
            builder.setMessage("Google drive backup is allowed only for "+upgradetitle+" users. Do you want to upgrade?");
            builder.setNegativeButton("No", null);
            builder.setPositiveButton("Yes", new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The same arguments are passed whatever the plan or role.
                    Global.showUpgradeDialog(context, "BASIC", "");
                }
            });
            AlertDialog alert1 = builder.create();
            alert1.show();
        }
    }


    /**
     * Same service setup as Google_Drive_Save. It then confirms or clears Google Drive as the
     * backup mode depending on the GET_ACCOUNTS permission.
     */
    private void Google_Drive_Auto_Upload()
    {

        SharedPreferences settings = getActivity().getSharedPreferences("Settings", Context.MODE_PRIVATE);
        DriveActivity.accountName=settings.getString("GoogleDriveID","");
        if(DriveActivity.accountName!=null)
        {
            GoogleSignInAccount account= GoogleSignIn.getLastSignedInAccount(getActivity());
            // No signed-in account means nothing below runs, including the preference update.
            if(account!=null)
            {
                DriveActivity.googleSignInAccount=account;
                 // From here the stored GoogleDriveID is replaced by the signed-in account's
                 // email, so the empty check below tests that email and not the saved ID.
                 DriveActivity.accountName=account.getEmail();
                GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(
                        getActivity(), Collections.singleton(DriveScopes.DRIVE_FILE))
                        .setBackOff(new ExponentialBackOff());
                credential.setSelectedAccount(account.getAccount());

                DriveActivity.service = new com.google.api.services.drive.Drive.Builder(
                        AndroidHttp.newCompatibleTransport(),
                        new GsonFactory(),
                        credential)
                        .setApplicationName("Numreceipt")
                        .build();

                if (!DriveActivity.accountName.equals("")) {
                    // Google Drive is kept only if GET_ACCOUNTS is granted and the stored mode is
                    // already Google Drive. Otherwise a stored "Google Drive", or any value other
                    // than Dropbox, is reset to "None". For example, "Google Drive" without the
                    // permission becomes "None", while "Dropbox" is left alone.
                    if (EasyPermissions.hasPermissions(
                            getContext(), Manifest.permission.GET_ACCOUNTS)&&
                            settings.getString("Auto BackUp", "None").toLowerCase().equals("google drive") && !DriveActivity.accountName.equals("")) {
                        ((ImageView)container.findViewById(R.id.gdrive)).setImageDrawable(getResources().getDrawable(R.drawable.manual_drive));
                        ((ImageView)container.findViewById(R.id.dropbox)).setImageDrawable(getResources().getDrawable(R.drawable.drop_manual));
                        SharedPreferences.Editor edi=settings.edit();
                        edi.putString("Auto BackUp","Google Drive");
                        edi.commit();

                    } else if (!settings.getString("Auto BackUp", "Dropbox").toLowerCase().equals("dropbox")) {
                        SharedPreferences.Editor edi=settings.edit();
                        edi.putString("Auto BackUp","None");
                        edi.commit();
                    }

                }
            }
        }
    }


    /**
     * Builds a Drive client for the given credential. Unlike the two builders above, it sets no
     * application name and does not touch DriveActivity.
     */
    public Drive getDriveService(GoogleAccountCredential credential) {

        return new com.google.api.services.drive.Drive.Builder(
                AndroidHttp.newCompatibleTransport(),
                new GsonFactory(),
                credential)
                .build();
    }

    public void setOnclickForMoreLess()
    {

    }

    /**
     * Locks the screen for the first-run tour. Controls are disabled before the tour check, so
     * when "receiptT" is false they stay disabled until onPause restores them.
     */
    public void MaterialDesignTap()
    {
        ((FragmentViewContainer)getActivity()).setDrawerEnabledLock(false);
        ((LinearLayout)container.findViewById(R.id.account_button)).setEnabled(false);
        ((LinearLayout)container.findViewById(R.id.currency_value)).setEnabled(false);
        ((LinearLayout)container.findViewById(R.id.payment_button)).setEnabled(false);
        ((ImageView)container.findViewById(R.id.dropbox)).setEnabled(false);
        ((ImageView)container.findViewById(R.id.gdrive)).setEnabled(false);
        ((ImageView) container.findViewById(R.id.imageView4)).setEnabled(false);
        ((ImageView)container.findViewById(R.id.open_camera)).setEnabled(false);
        ((EditText)container.findViewById(R.id.textView9)).setEnabled(false);
        ((EditText)container.findViewById(R.id.textView8)).setEnabled(false);
        ((EditText)container.findViewById(R.id.textView3)).setEnabled(false);
        ((LinearLayout)container.findViewById(R.id.account_button)).setClickable(false);
        ((LinearLayout)container.findViewById(R.id.currency_value)).setClickable(false);
        ((LinearLayout)container.findViewById(R.id.payment_button)).setClickable(false);
        ((ImageView)container.findViewById(R.id.dropbox)).setClickable(false);
        ((ImageView)container.findViewById(R.id.gdrive)).setClickable(false);
        ((ImageView) container.findViewById(R.id.open_camera)).setClickable(false);
        ((ImageView) container.findViewById(R.id.imageView4)).setClickable(false);
        ((TextView) container.findViewById(R.id.more_option)).setClickable(false);
        ((EditText)container.findViewById(R.id.textView9)).setClickable(false);
        ((EditText)container.findViewById(R.id.textView8)).setClickable(false);
        ((EditText)container.findViewById(R.id.textView8)).setEnabled(false);
        ((LinearLayout)container.findViewById(R.id.tablerlayout)).setFocusable(false);
        ((LinearLayout)container.findViewById(R.id.tablerlayout)).setFocusableInTouchMode(false);
        ((LinearLayout)container.findViewById(R.id.tablerlayout)).setClickable(false);
        ((EditText)container.findViewById(R.id.textView2)).setFocusable(false);
        ((EditText)container.findViewById(R.id.textView9)).setCursorVisible(false);
        ((EditText)container.findViewById(R.id.textView9)).setFocusableInTouchMode(false);
        ((EditText)container.findViewById(R.id.textView9)).setFocusable(false);
        ((EditText)container.findViewById(R.id.textView8)).setCursorVisible(false);
        ((EditText)container.findViewById(R.id.textView8)).setFocusableInTouchMode(false);
        ((EditText)container.findViewById(R.id.textView8)).setFocusable(false);
        ((EditText)container.findViewById(R.id.textView3)).setCursorVisible(false);
        ((EditText)container.findViewById(R.id.textView3)).setFocusableInTouchMode(false);
        ((EditText)container.findViewById(R.id.textView3)).setFocusable(false);
        // Taken from the activity's view hierarchy, not from container. The prompt below targets
        // it there.
        View saveButton=(View)getActivity().findViewById(R.id.save);
        SharedPreferences settings= getActivity().getSharedPreferences("Settings", Context.MODE_PRIVATE);
        // A missing "receiptT" key defaults to true, so the tour shows on first use.
        boolean d= settings.getBoolean("receiptT", true);
        if(d) {
            // Five prompts are shown in order: storage picker, camera, retailer, total and save.
            // Each is added with the same 4000 timeout.
            materialTapTargetSequence = new MaterialTapTargetSequence()
                    .addPrompt(new MaterialTapTargetPrompt.Builder(getActivity())
                            .setTarget(container.findViewById(R.id.imageView4))
                            .setPrimaryText("Pick Photo/Pdf from storage")
                            .setSecondaryText("Upload your Receipt Photo/Pdf from Internal storage.")
                            .setFocalPadding(R.dimen.dp40)
                            .create(), 4000)
                    .addPrompt(new MaterialTapTargetPrompt.Builder(getActivity())
                            .setTarget(container.findViewById(R.id.open_camera))
                            .setPrimaryText("Camera")
                            .setSecondaryText("Click and take picture of your first receipt.")
                            .setFocalPadding(R.dimen.dp40)
                            .create(), 4000)
                    .addPrompt(new MaterialTapTargetPrompt.Builder(getActivity())
                            .setTarget(container.findViewById(R.id.textView2))

                            .setPromptFocal(new RectanglePromptFocal())
                            .setAnimationInterpolator(new FastOutSlowInInterpolator())
                            .setPrimaryText("Enter the Retailer ")
                            .setSecondaryText("Enter the name of the Retailer")
                            .setFocalPadding(R.dimen.dp40)
                            .create(), 4000)
                    .addPrompt(new MaterialTapTargetPrompt.Builder(getActivity())
                            .setTarget(container.findViewById(R.id.textView8))
                            .setPromptFocal(new RectanglePromptFocal())
                            .setAnimationInterpolator(new FastOutSlowInInterpolator())
                            .setPrimaryText("Enter the Total ")
                            .setSecondaryText("Enter the Total ")
                            .setFocalPadding(R.dimen.dp40)
                            .create(), 4000)
                    .addPrompt(new MaterialTapTargetPrompt.Builder(getActivity())
                            .setTarget(saveButton)
                            .setPrimaryText("Save")
                            .setSecondaryText("Click Save button, once all expense details are added.")
                            .setFocalPadding(R.dimen.dp60)
                            .setIcon(R.drawable.saveicon)
                            .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                                // This listener is attached only to the last prompt, so the
                                // controls come back here only after the sequence reaches its
                                // final prompt. A pause at any earlier prompt depends on the
                                // restore in onPause.
                                @Override
                                public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                                    // Restore the controls once the last prompt reaches one of these states
                                    if (state == 6 || state == 4 || state == 2 || state == 7 || state == 3) {


                                        ((LinearLayout) container.findViewById(R.id.account_button)).setEnabled(true);
                                        ((LinearLayout) container.findViewById(R.id.currency_value)).setEnabled(true);
                                        ((LinearLayout) container.findViewById(R.id.payment_button)).setEnabled(true);
                                        ((ImageView) container.findViewById(R.id.dropbox)).setEnabled(true);
                                        ((ImageView) container.findViewById(R.id.gdrive)).setEnabled(true);
                                        ((ImageView) container.findViewById(R.id.imageView4)).setEnabled(true);
                                        ((ImageView) container.findViewById(R.id.open_camera)).setEnabled(true);
                                        ((EditText) container.findViewById(R.id.textView9)).setEnabled(true);
                                        ((EditText) container.findViewById(R.id.textView8)).setEnabled(true);
                                        ((EditText) container.findViewById(R.id.textView3)).setEnabled(true);
                                        ((EditText) container.findViewById(R.id.textView2)).setEnabled(true);
                                        ((LinearLayout) container.findViewById(R.id.account_button)).setClickable(true);
                                        ((LinearLayout) container.findViewById(R.id.currency_value)).setClickable(true);
                                        ((LinearLayout) container.findViewById(R.id.payment_button)).setClickable(true);
                                        ((ImageView) container.findViewById(R.id.dropbox)).setClickable(true);
                                        ((ImageView) container.findViewById(R.id.gdrive)).setClickable(true);
                                        ((ImageView) container.findViewById(R.id.open_camera)).setClickable(true);
                                        ((ImageView) container.findViewById(R.id.imageView4)).setClickable(true);
                                        ((TextView) container.findViewById(R.id.more_option)).setClickable(true);
                                        ((EditText) container.findViewById(R.id.textView9)).setClickable(true);
                                        ((EditText) container.findViewById(R.id.textView8)).setClickable(true);
                                        ((EditText) container.findViewById(R.id.textView3)).setClickable(true);
                                        ((FragmentViewContainer) getActivity()).setDrawerEnabledLock(true);
                                        ((EditText)container.findViewById(R.id.textView9)).setCursorVisible(true);
                                        ((EditText)container.findViewById(R.id.textView9)).setFocusableInTouchMode(true);
                                        ((EditText)container.findViewById(R.id.textView9)).setFocusable(true);
                                        ((EditText)container.findViewById(R.id.textView8)).setCursorVisible(true);
                                        ((EditText)container.findViewById(R.id.textView8)).setFocusableInTouchMode(true);
                                        ((EditText)container.findViewById(R.id.textView8)).setFocusable(true);
                                        ((EditText)container.findViewById(R.id.textView3)).setCursorVisible(true);
                                        ((EditText)container.findViewById(R.id.textView3)).setFocusableInTouchMode(true);
                                        ((EditText)container.findViewById(R.id.textView3)).setFocusable(true);

                                        ((EditText)container.findViewById(R.id.textView2)).setCursorVisible(true);
                                        ((EditText)container.findViewById(R.id.textView2)).setFocusableInTouchMode(true);
                                        ((EditText)container.findViewById(R.id.textView2)).setFocusable(true);
                                        ((EditText)container.findViewById(R.id.textView2)).setEnabled(true);
                                        ((LinearLayout) container.findViewById(R.id.tablerlayout)).setFocusable(true);
                                        ((LinearLayout) container.findViewById(R.id.categorylayout)).setOnClickListener(ocl);

                                    }

                                }
                            })

                            .create(), 4000)
                    .show();
            SharedPreferences.Editor edi=settings.edit();
            edi.putBoolean("AddExpT",false);
            edi.commit();
        }
    }
    /**
     * Restores everything the tour disabled, because a sequence dismissed here may never reach the
     * last prompt's listener.
     */
    @Override
    public void onPause() {

        // This is null until MaterialDesignTap shows a tour. It is never cleared after a dismiss,
        // so every later pause repeats the restore.
        if(materialTapTargetSequence!=null)
        {
            materialTapTargetSequence.dismiss();
            ((FragmentViewContainer)getActivity()).setDrawerEnabledLock(true);
            ((LinearLayout)container.findViewById(R.id.account_button)).setEnabled(true);
            ((LinearLayout)container.findViewById(R.id.currency_value)).setEnabled(true);
            ((LinearLayout)container.findViewById(R.id.payment_button)).setEnabled(true);
            ((ImageView)container.findViewById(R.id.dropbox)).setEnabled(true);
            ((ImageView)container.findViewById(R.id.gdrive)).setEnabled(true);
            ((ImageView) container.findViewById(R.id.imageView4)).setEnabled(true);
            ((ImageView)container.findViewById(R.id.open_camera)).setEnabled(true);
            ((EditText)container.findViewById(R.id.textView9)).setEnabled(true);
            ((EditText)container.findViewById(R.id.textView8)).setEnabled(true);
            ((EditText)container.findViewById(R.id.textView3)).setEnabled(true);
            ((LinearLayout)container.findViewById(R.id.account_button)).setClickable(true);
            ((LinearLayout)container.findViewById(R.id.currency_value)).setClickable(true);
            ((LinearLayout)container.findViewById(R.id.payment_button)).setClickable(true);
            ((ImageView)container.findViewById(R.id.dropbox)).setClickable(true);
            ((ImageView)container.findViewById(R.id.gdrive)).setClickable(true);
            ((ImageView) container.findViewById(R.id.open_camera)).setClickable(true);
            ((ImageView) container.findViewById(R.id.imageView4)).setClickable(true);
            ((TextView) container.findViewById(R.id.more_option)).setClickable(true);
            ((EditText)container.findViewById(R.id.textView9)).setClickable(true);
            ((EditText)container.findViewById(R.id.textView8)).setClickable(true);
            ((EditText)container.findViewById(R.id.textView3)).setClickable(true);
            ((EditText)container.findViewById(R.id.textView9)).setCursorVisible(true);
            ((EditText)container.findViewById(R.id.textView9)).setFocusableInTouchMode(true);
            ((EditText)container.findViewById(R.id.textView9)).setFocusable(true);
            ((EditText)container.findViewById(R.id.textView8)).setCursorVisible(true);
            ((EditText)container.findViewById(R.id.textView8)).setFocusableInTouchMode(true);
            ((EditText)container.findViewById(R.id.textView8)).setFocusable(true);
            ((EditText)container.findViewById(R.id.textView3)).setCursorVisible(true);
            ((EditText)container.findViewById(R.id.textView3)).setFocusableInTouchMode(true);
            ((EditText)container.findViewById(R.id.textView3)).setFocusable(true);
            ((EditText)container.findViewById(R.id.textView2)).setCursorVisible(true);
            ((EditText)container.findViewById(R.id.textView2)).setFocusableInTouchMode(true);
            ((EditText)container.findViewById(R.id.textView2)).setFocusable(true);
            ((EditText)container.findViewById(R.id.textView2)).setEnabled(true);
            ((LinearLayout) container.findViewById(R.id.tablerlayout)).setFocusable(true);
            ((LinearLayout) container.findViewById(R.id.categorylayout)).setOnClickListener(ocl);
        }

        // Called only after the tour is dismissed and the controls are restored.
        super.onPause();

    }

}
