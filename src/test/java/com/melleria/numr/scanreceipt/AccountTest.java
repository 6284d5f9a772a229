/*
 * Robolectric tests of the account flows, driven through the login screen, the hub and their
 * dialogs by the helpers of AppTestBase. Most tests first create an account on the backend with
 * signUpAndLogIn and then act on the screens. The "Settings" shared preferences and static fields
 * of MainActivity, such as sCookie, sUsername and sUserPID, carry the login state from one screen
 * to the next. The assertions read the saved preferences, the texts the screens show, toasts, and
 * the intents the app starts. The backend's answers are shaped by the test itself, for example a
 * newer app version.
 */
package com.melleria.numr.scanreceipt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Log out, forgot password, the social sign-in buttons, the trial's 7-day rule, the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestBase {

    /**
     * Opens the same "Settings" file the app writes, so the assertions see the login state the app
     * saved and not a copy of it.
     */
    private static SharedPreferences settings() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Settings", Context.MODE_PRIVATE);
    }

    /** Taps the Google button; the sign-in service answers with an account of that e-mail. */
    private static void signInWithGoogle(MainActivity main, String mail) throws Exception {
        // tapShown fails the test unless the Google button lies whole on the screen before it is
        // clicked.
        tapShown(main.findViewById(R.id.gmail_login));
        // The app starts the Google sign-in hub for a result, and the test takes that intent so it
        // can answer it.
        Intent google = shadowOf(main).getNextStartedActivityForResult().intent;
        assertTrue(google.getComponent().getClassName(), google.getComponent().getClassName().contains("SignInHubActivity"));
        // The account is parsed from JSON that carries the given e-mail, so the app receives it as
        // it would from the real sign-in service.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"email\":\"" + mail + "\","
                + "\"expirationTime\":\"9999999999\",\"grantedScopes\":[],\"obfuscatedIdentifier\":\"g1\"}");
        // Sends RESULT_OK back with the account under the extra "googleSignInAccount", where the
        // sign-in client looks for it.
        shadowOf(main).receiveResult(google, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
    }

    @Test
    public void logOutReturnsToTheLoginScreenWithoutThePasswordWhereGoogleSignsTheAccountIn() throws Exception {
        signUpAndLogIn("ann@example.com", "Secret123");
        FragmentViewContainer hub = logIn("ann@example.com", "Secret123");
        // The logout page asks for confirmation in a support-library dialog, which is why
        // getLatestDialog is cast here instead of calling ShadowAlertDialog.getLatestAlertDialog.
        hub.gotoActualPage("logout");
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainActivity login = nextActivity(hub, MainActivity.class);
        // The default "x" separates a password cleared to "" from a key that was removed.
        assertEquals("", settings().getString("password", "x"));
        // The e-mail stays filled in on the new login screen, so only the password is forgotten.
        assertEquals("ann@example.com", ((EditText) login.findViewById(R.id.user_name_login)).getText().toString());
        // the account made with a typed password signs in with Google too, now and at the next start
        signInWithGoogle(login, "ann@example.com");
        nextActivity(login, FragmentViewContainer.class);
        // A second startApp with the same saved login goes on to the hub without any typing.
        nextActivity(startApp(), FragmentViewContainer.class);
    }

    @Test
    public void forgotPasswordSendsTheServersAnswer() throws Exception {
        signUpAndLogIn("bob@example.com", "Secret123");
        // Without skipWelcome the intro would show, and there would be no login field to type
        // into.
        skipWelcome();
        MainActivity main = startApp();
        type(main, R.id.user_name_login, "bob@example.com");
        main.findViewById(R.id.forgot_password).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The recovery request runs off the main thread; waitFor keeps running the main looper
        // until a toast appears.
        waitFor("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Password recovery instructions have been sent to bob@example.com.",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void googleAndFacebookButtonsStartTheirSignInAndANewGoogleMailSignsUp() throws Exception {
        skipWelcome();
        MainActivity main = startApp();
        // the sign-in service answers with an account whose e-mail has no NumReceipt account
        signInWithGoogle(main, "gail@example.com");
        // The e-mail is unknown to the backend, so the app offers to create an account before it
        // logs in.
        waitFor("the offer of a new account", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && screenText(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).contains("Create new account"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the saved login", () -> settings().getString("username", "").equals("gail@example.com"));
        // An account created through Google keeps the fixed password "NUMRECEIPT" instead of a
        // typed one.
        assertEquals("NUMRECEIPT", settings().getString("password", ""));
        // the server made the account: the login screen opened again logs in with it
        nextActivity(nextActivity(main, MainActivity.class), FragmentViewContainer.class);
        assertEquals("gail@example.com", MainActivity.sUsername);
        // The Facebook button is still on the first login screen, which the test kept.
        main.findViewById(R.id.facebook_login).performClick();
        Intent facebook = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("com.facebook.FacebookActivity", facebook.getComponent().getClassName());
    }

    @Test
    public void aNewerAppVersionOnTheServerIsOfferedAfterLoginAndCancelGoesOn() throws Exception {
        signUpAndLogIn("vic@example.com", "Secret123");
        // The session cookie is cleared before each UI login in this test.
        MainActivity.sCookie = null;
        logIn("vic@example.com", "Secret123"); // the server's default is the app's own version
        // A null latest dialog proves that no update offer appeared while the versions matched.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

        server.setLatestAppVersion("1.0.1");
        MainActivity.sCookie = null;
        MainActivity main = tapLogIn("vic@example.com", "Secret123");
        waitFor("the offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("A newer version of NumReceipt app is available. Press ok to download.",
                shadowOf(offer).getMessage().toString());
        // The negative button declines the download, and the login still goes on to the hub.
        offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        nextActivity(main, FragmentViewContainer.class);
    }

    @Test
    public void trialAccountIsSignedOutAfterSevenDays() throws Exception {
        startTrial();
        // The trial's user name is generated with the prefix "nosignup_".
        assertTrue(settings().getString("username", "").startsWith("nosignup_"));

        assertTrue(settings().getString("nosignupuserDate", "").length() > 0);
        // eight days later
        SimpleDateFormat started = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.US);
        // The start date is moved back 8 × 24 × 3 600 000 = 691 200 000 ms, one day past the 7-day
        // limit.
        settings().edit().putString("nosignupuserDate",
                started.format(new Date(System.currentTimeMillis() - 8 * 24 * 3600_000L))).commit();
        // The expiry check runs at startup and clears the saved user name and password.
        MainActivity expired = startApp();
        assertEquals("", settings().getString("username", "x"));
        assertEquals("", settings().getString("password", "x"));
        waitFor("the expiry message", () -> screenText(expired.getWindow().getDecorView())
                .contains("Your 7 days trail period is expired. Please signup with your email and use NumReceipt."));
    }

    @Test
    public void dashboardShowsTheMonthsTotalsAndTopFive() throws Exception {
        signUpAndLogIn("cy@example.com", "Secret123");
        // Today's date in the receipt format puts both receipts in the current month, which the
        // dashboard sums.
        String today = new SimpleDateFormat("dd-MMM-yyyy", Locale.US).format(new Date()) + " 10:00:00";
        // Two receipts of 12.50 and 30.00 give 42.50 in all.
        for (String[] r : new String[][]{{"Corner Shop", "12.50"}, {"Taxi Co", "30.00"}}) {
            JSONObject receipt = new JSONObject().put("receiptid", "").put("receiptStatus", "Create")
                    .put("accountType", "Personal").put("currency", "USD").put("receiptUrl", "")
                    .put("receiptDate", today).put("userPID", MainActivity.sUserPID).put("total", r[1])
                    .put("tax", "0.00").put("retailer", r[0]).put("receiptitems", new JSONArray()
                            .put(new JSONObject().put("name", r[0]).put("Category", "Food").put("price", r[1])));
            // Receipts are saved directly with call 7, so no scanning screen is needed.
            Global.makeServerCallJsonResponse(7, "receipt=" + receipt);
        }
        MainActivity.sCookie = null;
        final String month = new SimpleDateFormat("MMM", Locale.US).format(new Date());
        final FragmentViewContainer hub = logIn("cy@example.com", "Secret123");
        // The retailer "Taxi Co" appears only after the dashboard's figures have loaded.
        waitFor("the dashboard's figures", () -> screenText(hub.getWindow().getDecorView()).contains("Taxi Co"));
        String screen = screenText(hub.getWindow().getDecorView());
        // screenText puts one line per view, so a label and its value show as "label\nvalue".
        assertTrue(screen, screen.contains("Expenses (" + month + ")\n42.50 $"));
        assertTrue(screen, screen.contains("Highest : " + month + "\n$ 42.50"));
        // Both items have the category Food, so that category's sum is the full 42.50.
        assertTrue(screen, screen.contains("Food\n$42.50"));
    }
}
