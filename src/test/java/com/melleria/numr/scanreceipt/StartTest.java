/*
 * Drives the app's start flows in Robolectric against the test backend: the first-run welcome,
 * sign-up with a role choice, login to the dashboard and the profile, a rejected password, and a
 * passcode lock that is offered only once the account's plan is raised on the server. The tests
 * move from screen to screen with nextActivity and check the screen text, toasts, started intents
 * and the fragment back stack.
 */
package com.melleria.numr.scanreceipt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** The start: first run, sign up, log in to the dashboard, a wrong password, the passcode lock. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

    /** The README's start command runs this: it prints what the screens show. */
    @Test
    public void firstRunShowsWelcomeThenSignUpAndLogInReachTheDashboard() throws Exception {
        MainActivity first = startApp();
        WelcomeActivity welcome = nextActivity(first, WelcomeActivity.class);
        System.out.println("=== " + welcome.getClass().getSimpleName() + "\n" + screenText(welcome.getWindow().getDecorView()));
        clickFirstButton(welcome.getWindow().getDecorView());
        MainActivity login = nextActivity(welcome, MainActivity.class);
        System.out.println("=== Login\n" + screenText(login.getWindow().getDecorView()));

        // After the form and the role choice, the app passes through MainActivity again before it
        // opens the hub.
        login.findViewById(R.id.goto_Sign_up).performClick();
        SignupActivity signup = nextActivity(login, SignupActivity.class);
        type(signup, R.id.name, "Ann");
        type(signup, R.id.editText3, "ann@example.com");
        type(signup, R.id.editText4, "Secret123!");
        signup.findViewById(R.id.Button01).performClick();
        SignupRoleChooser role = nextActivity(signup, SignupRoleChooser.class);
        role.findViewById(R.id.role_sign_up).performClick();
        final MainActivity afterSignup = nextActivity(role, MainActivity.class);
        FragmentViewContainer hub = nextActivity(afterSignup, FragmentViewContainer.class);

        Fragment page = hub.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(String.valueOf(page), page instanceof DashBoardFragment);
        // The dashboard's data arrives after the page is shown, so the test waits for its heading
        // instead of checking at once.
        waitFor("dashboard", () -> screenText(hub.getWindow().getDecorView()).contains("Top 5 Transactions"));
        System.out.println("=== Dashboard\n" + screenText(hub.getWindow().getDecorView()));

        FragmentViewContainer.mngfarg.replaceFragment(9);   // "Profile & Settings"
        ProfilePage profile = nextActivity(hub, ProfilePage.class);
        // The name typed at sign-up shows on the profile, so it was stored with the account and
        // read back.
        assertEquals("Ann", ((TextView) profile.findViewById(R.id.txt_first_name)).getText().toString());
    }

    @Test
    public void wrongPasswordShowsTheAppsError() throws Exception {
        // The account is made directly, and the cookie is cleared so that the attempt through the
        // login screen starts without a session.
        signUpAndLogIn("bob@example.com", "Secret123");
        MainActivity.sCookie = null;
        final MainActivity main = tapLogIn("bob@example.com", "Wrong1234");
        final String error = main.getString(R.string.error_signin_invalid);
        waitFor("the error", () -> screenText(main.getWindow().getDecorView()).contains(error));
        // No activity was started, so the user stays on the login screen.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        // The progress dialog's back-stack entry is gone with it, so Back leaves the login screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
        main.onBackPressed();
        // With the back stack empty, Back finishes the login activity instead of popping a dialog
        // entry.
        assertTrue(main.isFinishing());
    }

    @Test
    public void passcodeSetInTheAppIsAskedAtTheNextStart() throws Exception {
        // The userPID from the login answer is the key under which the server's data stores this
        // account's plan.
        String pid = signUpAndLogIn("cy@example.com", "Secret123").getString("userPID");
        MainActivity.sCookie = null;
        FragmentViewContainer free = logIn("cy@example.com", "Secret123");
        free.gotoActualPage("passcode");
        String offer = screenText(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(offer, offer.contains("Passcode Lock is allowed only for PLUS and PRO users.\nPLUS\nPRO"));
        // Every intent started so far is drained, and none may open LockScreen while the plan is
        // free.
        for (Intent i = shadowOf(free).getNextStartedActivity(); i != null; i = shadowOf(free).getNextStartedActivity()) {
            assertFalse(String.valueOf(i), String.valueOf(i.getComponent()).contains("LockScreen"));
        }

        // The server is restarted with the new plan and forgets its sessions, so the cookie is
        // cleared and the test logs in again.
        setPlanOnServer(pid, "PLUS");
        MainActivity.sCookie = null;
        FragmentViewContainer hub = logIn("cy@example.com", "Secret123");
        hub.gotoActualPage("passcode");
        LockScreen set = nextActivity(hub, LockScreen.class);
        // The same four digits are entered twice, to set the code and then to confirm it.
        for (int round = 0; round < 2; round++) {
            for (String digit : new String[]{"1", "2", "3", "4"}) {
                set.getWindow().getDecorView().findViewWithTag(digit).performClick();
            }
        }
        assertEquals("Passcode set successfully", ShadowToast.getTextOfLatestToast());
        // The hub is handed the LockScreen result by hand, with code 20 and no data.
        shadowOf(hub).receiveResult(shadowOf(hub).getNextStartedActivityForResult().intent, 20, null);

        MainActivity next = startApp();
        // A fresh start opens LockScreen marked as coming from the main activity, so the passcode
        // outlives the app's restart.
        LockScreen ask = nextActivity(next, LockScreen.class);
        assertEquals("mainactivity", ask.getIntent().getStringExtra("from"));
        // A wrong last digit gives the error toast, and the right code is then still accepted.
        for (String digit : new String[]{"1", "2", "3", "5"}) {
            ask.getWindow().getDecorView().findViewWithTag(digit).performClick();
        }
        assertEquals("Incorrect Passcode. Please re-enter", ShadowToast.getTextOfLatestToast());
        for (String digit : new String[]{"1", "2", "3", "4"}) {
            ask.getWindow().getDecorView().findViewWithTag(digit).performClick();
        }
        assertEquals("Passcode verified successfully", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Walks the view tree depth first and clicks each Button it meets; the loop goes on after a
     * click, so every Button in the tree is clicked, in tree order.
     */
    private static void clickFirstButton(View v) {
        if (v instanceof android.widget.Button) {
            v.performClick();
            return;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                clickFirstButton(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
