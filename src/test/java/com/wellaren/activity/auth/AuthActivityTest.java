/*
 * Robolectric tests that drive the sign-in screen, AuthActivity, against a local HTTP server
 * seeded with one backend user. Each test starts the activity with a Bundle of AuthConfig extras
 * through start, fills fields with type, presses buttons with click and reads back the toast that
 * click returns. Login results arrive asynchronously, so tests that need them poll with waitFor
 * until the activity is finishing or a toast appears, then check app().authManager.currentUser. A
 * new server is started before each test and stopped after it, so every test sees the same seed
 * data.
 */
package com.wellaren.activity.auth;

import static com.wellaren.TestServer.app;
import static com.wellaren.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.p4y.proxy.R;
import com.sun.net.httpserver.HttpServer;
import com.wellaren.TestServer;
import com.wellaren.auth.SignupFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AuthActivityTest {
    /**
     * Assigned in startServer before every test and stopped in stopServer after it.
     */
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // The one backend user is the account the login tests use; its displayName Bob is what a
        // successful login is expected to store.
        server = TestServer.start("{'backend':{'users':[{'email':'bob@example.org','password':'secret1','displayName':'Bob'}]}}");
    }

    @After
    public void stopServer() {
        // stop(0) waits no time at all for exchanges still in progress, so the next test's server
        // starts without delay.
        server.stop(0);
    }

    /**
     * The extras become the AuthConfig the activity reads; setup() runs the activity up to resumed
     * and visible, so findViewById works at once.
     */
    private static AuthActivity start(Bundle extras) {
        Intent intent = new Intent(app(), AuthActivity.class).putExtras(extras);
        return Robolectric.buildActivity(AuthActivity.class, intent).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * ShadowToast keeps the last toast shown, so if this click raised none, the text from an
     * earlier toast comes back; each assertion expects a different message, so a missing toast
     * still fails.
     */
    private static String click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void loginFormShowsWhatTheConfigAsks() {
        AuthActivity activity = start(new Bundle());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.auth_login).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.google_login).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.facebook_login).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.twitter_login).getVisibility());
        assertEquals("Username", ((EditText) activity.findViewById(R.id.login_username_input)).getHint().toString());
    }

    @Test
    public void configOptionsFromTheExtrasTakeEffect() {
        Bundle extras = new Bundle();
        // USERNAME_IS_EMAIL changes both the hint and the empty-field message to email wording, as
        // the last assertion shows.
        extras.putBoolean(AuthConfig.USERNAME_IS_EMAIL, true);
        extras.putCharSequence(AuthConfig.LOGIN_BUTTON_TEXT, "Enter");
        extras.putBoolean(AuthConfig.GOOGLE_LOGIN_ENABLED, false);
        AuthActivity activity = start(extras);
        assertEquals("Email", ((EditText) activity.findViewById(R.id.login_username_input)).getHint().toString());
        assertEquals("Enter", ((TextView) activity.findViewById(R.id.auth_login_button)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.google_login).getVisibility());
        assertEquals("Please enter your email", click(activity, R.id.auth_login_button));
    }

    @Test
    public void loginChecksFieldsThenLogsInAndFinishes() throws Exception {
        AuthActivity activity = start(new Bundle());
        // The fields are checked before any request is made: username first, then password, each
        // with its own toast.
        assertEquals("Please enter your username", click(activity, R.id.auth_login_button));
        type(activity, R.id.login_username_input, "bob@example.org");
        assertEquals("Please enter your password", click(activity, R.id.auth_login_button));
        type(activity, R.id.login_password_input, "secret1");
        activity.findViewById(R.id.auth_login_button).performClick();
        // The loading view is shown as soon as the request starts, before waitFor lets it
        // complete.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading).getVisibility());
        // A successful login ends with the activity finishing; polling this avoids a fixed sleep.
        waitFor(activity::isFinishing);
        assertEquals("Bob", app().authManager.currentUser.displayName);
    }

    @Test
    public void wrongPasswordToastsAndStays() throws Exception {
        AuthActivity activity = start(new Bundle());
        type(activity, R.id.login_username_input, "bob@example.org");
        type(activity, R.id.login_password_input, "wrong");
        activity.findViewById(R.id.auth_login_button).performClick();
        // A failed login shows only this toast, so the test waits for it before checking that the
        // activity stayed open and no user was stored.
        waitFor(() -> "Login failed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertNull(app().authManager.currentUser);
    }

    @Test
    public void signupFormChecksInOrder() {
        Bundle extras = new Bundle();
        extras.putInt(AuthConfig.MIN_PASSWORD_LENGTH, 8);
        AuthActivity activity = start(extras);
        activity.findViewById(R.id.auth_signup_button).performClick();
        // Running the pending transaction puts the signup fragment's views in place before
        // findViewById looks for them.
        activity.getFragmentManager().executePendingTransactions();

        // Each click reports only the first check that fails, in the order username, password,
        // length, confirmation, match, email, name.
        assertEquals("Please enter your username", click(activity, R.id.create_account));
        type(activity, R.id.signup_username_input, "bob");
        assertEquals("Please enter your password", click(activity, R.id.create_account));
        type(activity, R.id.signup_password_input, "short");
        // MIN_PASSWORD_LENGTH comes from the extras as 8; "short" has 5 characters, so the length
        // check fails.
        assertEquals("The password must be at least 8 characters long", click(activity, R.id.create_account));
        type(activity, R.id.signup_password_input, "longenough");
        assertEquals("Please re-enter your password", click(activity, R.id.create_account));
        type(activity, R.id.signup_confirm_password_input, "different");
        assertEquals("The passwords don't match", click(activity, R.id.create_account));
        // After a mismatch the whole confirmation text is selected, from 0 to 9
        // ("different".length()), so the next typing replaces it.
        EditText confirm = (EditText) activity.findViewById(R.id.signup_confirm_password_input);
        assertEquals(0, confirm.getSelectionStart());
        assertEquals("different".length(), confirm.getSelectionEnd());
        type(activity, R.id.signup_confirm_password_input, "longenough");
        assertEquals("Please enter your email", click(activity, R.id.create_account));
        type(activity, R.id.signup_email_input, "bob@example.org");
        assertEquals("Please enter your name", click(activity, R.id.create_account));
    }

    @Test
    public void signupPrefillsItsArgumentsAndHidesEmailInEmailMode() {
        AuthActivity activity = start(new Bundle());
        // The fragment reads its config from its own arguments, so USERNAME_IS_EMAIL set here
        // takes effect although the activity was started without it.
        Bundle config = new Bundle();
        config.putBoolean(AuthConfig.USERNAME_IS_EMAIL, true);
        // commitNow adds the fragment synchronously, so its views can be read on the next line.
        activity.getFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, SignupFragment.newInstance(config, "bob@example.org", "pw"))
                .commitNow();
        // Username and password are prefilled from newInstance, so the click below passes those
        // checks and fails on length: "pw" has 2 characters.
        assertEquals("bob@example.org", ((EditText) activity.findViewById(R.id.signup_username_input)).getText().toString());
        assertEquals("pw", ((EditText) activity.findViewById(R.id.signup_password_input)).getText().toString());
        // In email mode the username is the email, so the separate email field is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.signup_email_input).getVisibility());
        // The default minimum is 6.
        assertEquals("The password must be at least 6 characters long", click(activity, R.id.create_account));
    }

    @Test
    public void loginHelpChecksEmailStartsLoadingAndBackReturns() {
        AuthActivity activity = start(new Bundle());
        activity.findViewById(R.id.auth_login_help).performClick();
        activity.getFragmentManager().executePendingTransactions();

        assertEquals("Please enter your email", click(activity, R.id.login_help_submit));
        // An empty email is refused with a toast and no loading view; only a filled-in email
        // starts the request.
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
        type(activity, R.id.login_help_email_input, "bob@example.org");
        activity.findViewById(R.id.login_help_submit).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading).getVisibility());

        // Back pops the back stack, as Activity.onBackPressed does (Robolectric's only finishes).
        assertTrue(activity.getFragmentManager().popBackStackImmediate());
        // The pop returned true because the help screen was added to the back stack; removing it
        // takes its views away and shows the login form again.
        assertNull(activity.findViewById(R.id.login_help_submit));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.auth_login).getVisibility());
    }

    @Test
    public void googleSignInWithADeviceAccountLogsInAndFinishes() throws Exception {
        // The shadow AccountManager now holds a com.google account, so the client connects
        // straight away and the user who logs in has that account's name as email.
        shadowOf(AccountManager.get(app())).addAccount(new Account("carol@gmail.com", "com.google"));
        AuthActivity activity = start(new Bundle());
        activity.findViewById(R.id.google_login).performClick();
        waitFor(activity::isFinishing);
        assertEquals("carol@gmail.com", app().authManager.currentUser.email);
    }

    @Test
    public void googleSignInWithoutAccountStartsResolutionAgainOnlyOnClickThenReconnects() throws Exception {
        AuthActivity activity = start(new Bundle());
        activity.findViewById(R.id.google_login).performClick();
        // With no account the connection fails, and the activity starts the failure's resolution
        // as an IntentSender with request code 0.
        ShadowActivity.IntentSenderRequest resolution = shadowOf(activity).getLastIntentSenderRequest();
        assertEquals(0, resolution.requestCode);
        assertFalse(activity.isFinishing());

        // A cancelled resolution is not started again until the button is pressed again.
        shadowOf(activity).callOnActivityResult(0, Activity.RESULT_CANCELED, null);
        // assertSame shows that no new request followed the cancel; only the next click starts a
        // fresh one.
        assertSame(resolution, shadowOf(activity).getLastIntentSenderRequest());
        activity.findViewById(R.id.google_login).performClick();
        assertNotSame(resolution, shadowOf(activity).getLastIntentSenderRequest());

        shadowOf(AccountManager.get(app())).addAccount(new Account("carol@gmail.com", "com.google"));
        // RESULT_OK for request 0 makes the activity connect again; an account exists now, so the
        // login goes through and the activity finishes.
        shadowOf(activity).callOnActivityResult(0, Activity.RESULT_OK, null);
        waitFor(activity::isFinishing);
        assertTrue(app().authManager.currentUser.email.equals("carol@gmail.com"));
    }
}
