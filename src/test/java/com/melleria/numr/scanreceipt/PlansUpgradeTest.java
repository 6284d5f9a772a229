/*
 * Robolectric tests check what the Add Expense account-type button does for each kind of user.
 * Each test signs up or starts a trial through the base class and clears the static
 * MainActivity.sCookie before calling logIn. It then taps the button through tapAccountType and
 * reads back the dialog that opens. A free user gets a paid-only alert that leads to a plan offer
 * and the upgrade web page, and the user stays FREE. A PRO plan set on the server opens the
 * account-type chooser. A trial account is sent to a sign-up dialog and no activity is started.
 */
package com.melleria.numr.scanreceipt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Plans and upgrade: a paid-only option offers the upgrade page; the plan comes from the server. */
@RunWith(RobolectricTestRunner.class)
public class PlansUpgradeTest extends AppTestBase {

    /** Opens Add Expense and taps the account type, which only paid plans may choose. */
    private AlertDialog tapAccountType(FragmentViewContainer hub) throws Exception {
        // The fragment switch may not have laid out its views when this returns, so the account
        // button is polled for before it is clicked.
        FragmentViewContainer.mngfarg.replaceFragment(2);
        waitFor("add expense", () -> hub.findViewById(R.id.account_button) != null);
        hub.findViewById(R.id.account_button).performClick();
        // The click shows its dialog instead of returning it, so the latest dialog Robolectric
        // recorded is read; the cast expects an AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void freeUserIsOfferedTheUpgradePageAndStaysFree() throws Exception {
        signUpAndLogIn("ann@example.com", "Secret123");
        // sCookie is static and survives the sign-up's login in this process, so it is cleared
        // before the second login.
        MainActivity.sCookie = null;
        FragmentViewContainer hub = logIn("ann@example.com", "Secret123");
        AlertDialog paidOnly = tapAccountType(hub);
        assertTrue(screenText(paidOnly.getWindow().getDecorView()).contains(
                hub.getString(R.string.alert_accounttype_onlyfor_paiduser)));
        paidOnly.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The offer dialog is shown from the click's handler, so the main looper is run before the
        // latest dialog is read.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        String offers = screenText(offer.getWindow().getDecorView());
        // Plans must be listed in the order BASIC, PLUS, PRO, and FREE must not be offered; the
        // whole dialog text is printed if this fails.
        assertTrue(offers, offers.contains("BASIC\nPLUS\nPRO\n") && !offers.contains("FREE"));
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        WebViewUpgrade page = nextActivity(hub, WebViewUpgrade.class);
        // The same URL, built from the server's base URL, the static user PID and PRO, must arrive
        // both as the intent extra and as the WebView's last loaded page.
        String url = server.getBaseUrl() + "upgrade?userPID=" + MainActivity.sUserPID + "&planType=PRO";
        assertEquals(url, page.getIntent().getStringExtra("UpgradeURl"));
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webview_upgrade)).getLastLoadedUrl());

        // Logging in again after only opening the page shows that the server still answers FREE,
        // and that the paid-only alert still appears.
        page.finish();
        MainActivity.sCookie = null;
        hub = logIn("ann@example.com", "Secret123");
        assertEquals("FREE", hub.getSharedPreferences("Settings", 0).getString("planType", ""));
        assertTrue(screenText(tapAccountType(hub).getWindow().getDecorView()).contains(
                hub.getString(R.string.alert_accounttype_onlyfor_paiduser)));
    }

    @Test
    public void paidPlanFromTheServersLoginAnswerOpensThePaidOption() throws Exception {
        // The sign-up answer carries the userPID that the server's plan is keyed by.
        String pid = signUpAndLogIn("bob@example.com", "Secret123").getString("userPID");
        // The plan is changed on the server only, so the PRO read from Settings below can only
        // have come from the login answer.
        setPlanOnServer(pid, "PRO");
        MainActivity.sCookie = null;
        FragmentViewContainer hub = logIn("bob@example.com", "Secret123");
        assertEquals("PRO", hub.getSharedPreferences("Settings", 0).getString("planType", ""));
        AlertDialog chooser = tapAccountType(hub);
        // For a paid plan the dialog's only text is the account_type title, and Personal is its
        // first choice.
        assertEquals(hub.getString(R.string.account_type), screenText(chooser.getWindow().getDecorView()).trim());
        assertEquals("Personal", chooser.getListView().getAdapter().getItem(0).toString());
    }

    @Test
    public void trialAccountIsAskedToSignUpInsteadOfTheOffer() throws Exception {
        FragmentViewContainer hub = startTrial();

        AlertDialog caution = tapAccountType(hub);
        // The caution dialog must read exactly title, message, then the Cancel and Sign up
        // buttons.
        assertEquals("Caution\nPlease Sign Up to Upgrade\nCancel\nSign up\n", screenText(caution.getWindow().getDecorView()));
        caution.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Sign up\n[E-mail]\n[Password (8 to 25 characters)]\nCancel\nSign up\n",
                screenText(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        // Confirming leads to the sign-up form rather than the upgrade page, so no activity was
        // started.
        assertEquals(null, shadowOf(hub).getNextStartedActivity());
    }
}
