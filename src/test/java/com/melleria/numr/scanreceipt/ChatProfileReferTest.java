/*
 * Robolectric tests of the accountant chat, the accountant's clients list, the profile editor, the
 * offers page and referral codes, each starting from accounts created with call 1. Pages open
 * through FragmentViewContainer.mngfarg.replaceFragment with a drawer index. The same index leads
 * to different pages depending on the role and on whether the account has an accountant: 9 is the
 * chat for a client, the clients list for an accountant and the profile for any other individual.
 * The helpers rows, listHas, toast and answer give conditions and actions for waitFor, which keeps
 * running the main looper while background calls finish. Some tests change or read the backend's
 * stored data directly through changeServerData and serverData.
 */
package com.melleria.numr.scanreceipt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;


import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** The accountant chat, the clients list, the profile, offers and refer a friend. */
@RunWith(RobolectricTestRunner.class)
public class ChatProfileReferTest extends AppTestBase {

    /**
     * Call 1 signs up with the fixed password "Secret123"; extra parameters such as the role are
     * added as given, and the cookie is cleared afterwards.
     */
    private void signUp(String mail, String more) {
        String r = Global.makeServerCallJsonResponse(1, "userId=" + mail
                + "&password=Secret123&age=0&sex=Male&defaultTimeZone=UTC" + more);
        assertTrue(r, r.contains("\"loginstatus\":\"1\""));
        MainActivity.sCookie = null;
    }

    /** The texts of the rows a list's adapter shows. */
    private static String rows(ListView list) {
        // Each row is built with a null convertView through the adapter, so rows not laid out on
        // the screen are included as well.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            sb.append(screenText(list.getAdapter().getView(i, null, list)));
        }
        return sb.toString();
    }

    /**
     * Compares only the adapter's count, so the list must reach exactly n rows.
     */
    private static Callable<Boolean> listHas(final ListView list, final int n) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == n;
            }
        };
    }

    @Test
    public void clientSendsTwoMessagesSeesThemAndDeletesTheThread() throws Exception {
        // The accountant is created first, and the client names that account in accountantId;
        // rolename is spelled as the app expects it.
        signUp("acc@example.com", "&rolename=Accountant");
        signUp("cli@example.com", "&rolename=Indivitual&accountantId=acc@example.com");
        final FragmentViewContainer hub = logIn("cli@example.com", "Secret123");
        FragmentViewContainer.mngfarg.replaceFragment(9);   // "Chat with Accountant"
        final ListView threads = (ListView) hub.findViewById(R.id.listView1);
        waitFor("the chat menu", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return hub.findViewById(R.id.chat) != null;
            }
        });
        hub.findViewById(R.id.chat).performClick();        // "New Chat"
        // The new-chat dialog has a subject field and a message field.
        AlertDialog compose = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) compose.findViewById(R.id.txtSubject)).setText("March receipts");
        // The send button stays disabled while the message is empty, even when a subject is filled
        // in.
        assertFalse(compose.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled()); // no message yet
        ((EditText) compose.findViewById(R.id.txtMessage)).setText("Here they are");
        compose.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the new thread", listHas(threads, 1));
        assertTrue(rows(threads), rows(threads).contains("March receipts"));
        // the first message was sent at 12:30 GMT; the app shows it in the device's time zone
        long noon = 1714998600000L;  // Mon May 06 12:30:00 GMT 2024
        // The backend's stored data is edited in place: the first thread's first message gets a
        // fixed timestamp.
        changeServerData(all -> {
            JSONObject thread = all.getJSONObject("threads").getJSONObject(all.getJSONObject("threads").keys().next());
            thread.getJSONArray("messages").getJSONObject(0).put("t", noon);
        });

        threads.performItemClick(threads.getAdapter().getView(0, null, threads), 0, 0);
        final ListView messages = (ListView) hub.findViewById(R.id.listView2);
        waitFor("the first message", listHas(messages, 1));
        // The expected text uses the device's default time zone and kk, hours 1 to 24, the same
        // way the app formats the time.
        String time = new SimpleDateFormat("MMM dd kk:mm", Locale.US).format(new Date(noon));
        assertTrue(rows(messages), rows(messages).contains(time));
        hub.findViewById(R.id.btnReply).performClick();     // nothing typed: nothing is sent
        // "&" and "%" have a meaning in form parameters, so the reply must survive encoding and
        // come back unchanged.
        type(hub, R.id.txtReply, "And one more & a 100% tip");
        hub.findViewById(R.id.btnReply).performClick();
        waitFor("the reply", listHas(messages, 2));
        String shown = rows(messages);
        assertTrue(shown, shown.contains("Here they are") && shown.contains("And one more & a 100% tip"));

        // Opening the page again loads the thread list from the backend once more.
        FragmentViewContainer.mngfarg.replaceFragment(9);
        final ListView again = (ListView) hub.findViewById(R.id.listView1);
        waitFor("the thread list", listHas(again, 1));
        // A long click selects the thread and shows the delete item, which is then tapped.
        again.getOnItemLongClickListener().onItemLongClick(again, again.getAdapter().getView(0, null, again), 0, 0);
        ShadowLooper.idleMainLooper();
        hub.findViewById(R.id.deleteitm).performClick();
        waitFor("the delete (call 52)", toast("Chat deleted successfully..."));
        waitFor("the empty list", listHas(again, 0));
    }

    @Test
    public void accountantSeesDeactivatesAndRemovesAClient() throws Exception {
        signUp("acc@example.com", "&rolename=Accountant");
        signUp("cli@example.com", "&rolename=Indivitual&accountantId=acc@example.com");
        FragmentViewContainer hub = logIn("acc@example.com", "Secret123");
        // For an accountant, index 9 is the clients list.
        FragmentViewContainer.mngfarg.replaceFragment(9);   // "Clients"
        final ListView clients = (ListView) hub.findViewById(R.id.emps_list);
        waitFor("the clients", listHas(clients, 1));
        View row = clients.getAdapter().getView(0, null, clients);
        assertTrue(screenText(row).contains("cli@example.com"));

        // The row's status control asks before it deactivates the client.
        row.findViewById(R.id.status).performClick();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to inactive this client : cli@example.com?",
                String.valueOf(shadowOf(ask).getMessage()));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the new status", toast("Client is now inactive."));

        // A long press on the same row asks whether to remove the client.
        clients.getOnItemLongClickListener().onItemLongClick(clients, row, 0, 0);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the removal", toast("Client deleted successfully.."));
        waitFor("the empty list", listHas(clients, 0));
    }

    /** Answers the latest name dialog of the profile with the given text. */
    private static AlertDialog answer(String text) {
        // Types into the open name dialog and presses OK; it returns the latest dialog afterwards,
        // which is a dialog shown again with an error when the input is refused.
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.Edtxt_get_user_name)).setText(text);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private ProfilePage openProfile(String mail) throws Exception {
        FragmentViewContainer hub = logIn(mail, "Secret123");
        // For an individual without an accountant, index 9 opens ProfilePage.
        FragmentViewContainer.mngfarg.replaceFragment(9);   // "Profile & Settings"
        return nextActivity(hub, ProfilePage.class);
    }

    @Test
    public void editedProfileIsSavedAndShownAfterANewStart() throws Exception {
        signUp("pat@example.com", "&rolename=Indivitual");
        final ProfilePage profile = openProfile("pat@example.com");
        profile.findViewById(R.id.txt_first_name).performClick();
        AlertDialog again = answer("");                      // an empty first name is refused
        // The error text keeps the app's own spacing; trim removes only the trailing newline that
        // screenText adds.
        assertEquals("Please Enter Your   First name",
                screenText(again.findViewById(R.id.txt_app_user_name_error)).trim());
        answer("Pat");
        profile.findViewById(R.id.txt_last_name).performClick();
        answer("Lee");
        profile.findViewById(R.id.txt_select_user_occuptation).performClick();
        // The job title list loads through call 59, and its search field appears only once the
        // list has arrived.
        waitFor("the job titles (call 59)", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.et_Search) != null;
            }
        });
        AlertDialog titles = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) titles.findViewById(R.id.et_Search)).setText("Engineer");
        titles.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        type(profile, R.id.edt_contry_code, "+1");
        type(profile, R.id.user_phone_number, "5551234");
        profile.findViewById(R.id.btn_done).performClick();
        // The profile activity finishes once call 60 has saved the profile.
        waitFor("the save (call 60)", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return profile.isFinishing();
            }
        });

        // The cached fields are cleared, so the profile shown after the new login must come from
        // the backend.
        MainActivity.firstName = MainActivity.lastName = MainActivity.designation = MainActivity.mobilePhone = "";
        MainActivity.sCookie = null;
        String shown = screenText(openProfile("pat@example.com").getWindow().getDecorView());
        assertTrue(shown, shown.contains("Pat") && shown.contains("Lee") && shown.contains("Engineer")
                && shown.contains("5551234"));
    }

    @Test
    public void offersCountDownAndOfferThePlans() throws Exception {
        signUp("ola@example.com", "&rolename=Indivitual");
        FragmentViewContainer hub = logIn("ola@example.com", "Secret123");
        FragmentViewContainer.mngfarg.replaceFragment(10);  // "Offers"
        OffersActivity offers = nextActivity(hub, OffersActivity.class);
        assertTrue(screenText(offers.findViewById(R.id.offerText)).contains("Upgrade to BASIC Plan"));
        // The close button stays hidden while the offer's countdown runs.
        assertEquals(View.INVISIBLE, offers.findViewById(R.id.img_close).getVisibility());
        // Advancing the looper's clock by 3 seconds ends that delay without waiting in real time.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, offers.findViewById(R.id.img_close).getVisibility());
        offers.findViewById(R.id.upgrade).performClick();
        AlertDialog plans = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        String shown = screenText(plans.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Basic") && shown.contains("Plus") && shown.contains("Pro"));
        // Three more seconds pass; the countdown does not close the page while the plan dialog is
        // open.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);  // the countdown ends, the choice stays open
        assertFalse(offers.isFinishing());
        // Declining the plans closes the dialog and finishes the offers page.
        plans.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(offers.isFinishing());
    }

    @Test
    public void referScreenSharesTheCodeThatAFriendAppliesInTheProfile() throws Exception {
        signUp("ann@example.com", "&rolename=Indivitual");
        signUp("ben@example.com", "&rolename=Indivitual");
        FragmentViewContainer hub = logIn("ann@example.com", "Secret123");
        FragmentViewContainer.mngfarg.replaceFragment(11);  // "Refer a Friend"
        ReferScreen refer = nextActivity(hub, ReferScreen.class);
        final android.widget.TextView code = (android.widget.TextView) refer.findViewById(R.id.myReferCode);
        // The referral code arrives from call 63 and starts with "NR".
        waitFor("the referral code (call 63)", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return code.getText().toString().startsWith("NR");
            }
        });
        // The share intent's text ends with "Ref. Code : " followed by the code shown.
        refer.findViewById(R.id.btn_refer).performClick();
        Intent send = shadowOf(refer).getNextStartedActivity();
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("Ref. Code : " + code.getText()));
        // INTERNET is a normal permission: Android grants it at install
        shadowOf(refer.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
        refer.findViewById(R.id.btn_shareFB).performClick();  // the Facebook share dialog (web fallback)
        assertEquals("com.facebook.FacebookActivity",
                shadowOf(refer).getNextStartedActivity().getComponent().getClassName());

        MainActivity.sCookie = null;
        ProfilePage profile = openProfile("ben@example.com");
        ((android.widget.CheckBox) profile.findViewById(R.id.referalCode)).setChecked(true);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.referersContainer).getVisibility());
        // The friend types the first user's code, and saving the profile applies it.
        type(profile, R.id.edit_referCode, code.getText().toString());
        profile.findViewById(R.id.btn_done).performClick();
        waitFor("the applied code", toast("Referral code applied successfully."));
    }

    @Test
    public void referralCodeGivenAtSignUpIsAppliedWithTheFirstProfileSave() throws Exception {
        signUp("ann@example.com", "&rolename=Indivitual");
        // The login call's response gives the first user's userPID, which call 63 needs.
        String annPid = new JSONObject(Global.makeServerCallJsonResponse(0, "userId=ann@example.com"
                + "&password=Secret123&defaultTimeZone=UTC")).getJSONObject("response").getString("userPID");
        String code = new JSONObject(Global.makeServerCallJsonResponse(63, "userPID=" + annPid))
                .getJSONObject("response").getString("referCode");  // what Ann's Refer a Friend shows
        MainActivity.sCookie = null;

        skipWelcome();
        MainActivity login = startApp();
        tapShown(login.findViewById(R.id.goto_Sign_up));
        SignupActivity signup = nextActivity(login, SignupActivity.class);
        tapShown(signup.findViewById(R.id.signup_by_email));
        type(signup, R.id.name, "Ben");
        // editText3 takes the e-mail and editText4 the password.
        type(signup, R.id.editText3, "ben@example.com");
        type(signup, R.id.editText4, "Secret123!");
        ShadowLooper.idleMainLooper();                      // the e-mail form is laid out
        // tapShown needs the referral box to lie whole on the screen, which the idle just before
        // ensures.
        tapShown(signup.findViewById(R.id.referalCode));
        type(signup, R.id.edit_referCode, code);
        ShadowLooper.idleMainLooper();                      // the code's field is laid out
        // Button01 sends the sign-up form; the role chooser comes next.
        tapShown(signup.findViewById(R.id.Button01));
        SignupRoleChooser role = nextActivity(signup, SignupRoleChooser.class);
        tapShown(role.findViewById(R.id.role_sign_up));
        // After choosing a role the app reopens the login screen, which logs in and opens the hub.
        FragmentViewContainer hub = nextActivity(nextActivity(role, MainActivity.class), FragmentViewContainer.class);
        FragmentViewContainer.mngfarg.replaceFragment(9);   // "Profile & Settings"
        tapShown(nextActivity(hub, ProfilePage.class).findViewById(R.id.btn_done));  // the code is not typed again
        waitFor("the applied code", toast("Referral code applied successfully."));
        JSONObject accounts = serverData().getJSONObject("accounts");
        // The backend records the first user's PID as referredBy on the new account, keyed by its
        // sUserPID.
        assertEquals(annPid, accounts.getJSONObject(MainActivity.sUserPID).getString("referredBy"));
    }

    @Test
    public void trialAccountIsSentFromTheReferScreenToTheSignUp() throws Exception {
        signUp("tia@example.com", "&rolename=Indivitual");
        FragmentViewContainer hub = logIn("tia@example.com", "Secret123");
        // the state the "no sign-up" start leaves
        hub.getSharedPreferences("Settings", 0).edit().putBoolean("isTrialAccount", true).commit();
        FragmentViewContainer.mngfarg.replaceFragment(12);  // trial drawer: sign up 9, profile 10, offers 11, refer 12
        ReferScreen refer = nextActivity(hub, ReferScreen.class);
        // A trial account sees eight asterisks instead of a code.
        assertEquals("********", screenText(refer.findViewById(R.id.myReferCode)).trim());
        refer.findViewById(R.id.btn_register).performClick();
        assertTrue(refer.isFinishing());
        // Robolectric does not pass a finished activity's result back to its caller, so the test
        // delivers it to the hub.
        shadowOf(hub).receiveResult(new Intent(hub, ReferScreen.class),
                shadowOf(refer).getResultCode(), shadowOf(refer).getResultIntent());
        ShadowLooper.idleMainLooper();
        // The hub answers the register result with the sign-up dialog.
        assertEquals("Sign up", String.valueOf(shadowOf(
                ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
    }

    @Test
    public void pickedProfilePictureIsUploaded() throws Exception {
        signUp("pia@example.com", "&rolename=Indivitual");
        ProfilePage profile = openProfile("pia@example.com");
        final ImageView pic = (ImageView) profile.findViewById(R.id.img_wel_profilePic);
        final Drawable avatar = pic.getDrawable();
        // A new male user's picture is built from the male_avatar drawable.
        assertEquals(R.drawable.male_avatar, shadowOf(avatar).getCreatedFromResId());  // a new user's own avatar
        pic.performClick();
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // the gallery hands back a picture of the media store
        final File picked = new File(dataFolder, "me.jpg");
        FileOutputStream out = new FileOutputStream(picked);
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        byte[] photo = Files.readAllBytes(picked.toPath());
        Uri uri = Uri.parse("content://com.android.providers.media.documents/document/image%3A7");
        // The cursor answers every query with the file's path: moveToFirst succeeds and every
        // column is index 0.
        shadowOf(profile.getContentResolver()).setCursor(uri, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public int getColumnIndex(String column) {
                return 0;
            }

            @Override
            public String getString(int column) {
                return picked.getPath();
            }

            @Override
            public void close() {
            }
        });
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        waitFor("the uploaded picture", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A different drawable object means the picked picture has replaced the avatar.
                return pic.getDrawable() != avatar;
            }
        });
        // the upload runs in the background after the picture is shown
        waitFor("the picture at the server", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The login answer's profilePicURL ends with the uploaded file's name once the
                // upload has finished.
                return new JSONObject(Global.makeServerCallJsonResponse(0,
                        "userId=pia@example.com&password=Secret123&defaultTimeZone=UTC")).getJSONObject("response")
                        .getString("profilePicURL").endsWith("me.jpg");
            }
        });
        // the upload sends a scaled copy and leaves the user's own photo as it was
        assertArrayEquals(photo, Files.readAllBytes(picked.toPath()));
    }

    /**
     * Only the latest toast is compared, so an expected toast that a later one has already
     * replaced never matches.
     */
    private static Callable<Boolean> toast(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }
}
