/*
 * Robolectric tests for the account and forum cards on MainActivity and for the options menu that
 * goes with them, each run against a local HTTP server whose forum config flags and users the test
 * chooses. start waits until the forum card shows; rows reads a card as its header title followed
 * by its row labels, and tap clicks a row by its label. To start signed in, a test stores a
 * cookie, a token or both for the configured forum module before start, and the screen restores
 * the user from them. There is no @Before: each test starts its own server, and stopServer stops
 * it.
 */
package com.wellaren.forum.account;

import static com.wellaren.TestServer.app;
import static com.wellaren.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.p4y.proxy.R;
import com.sun.net.httpserver.HttpServer;
import com.wellaren.TestServer;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.model.forum.ForumSession;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ForumAccountFragmentTest {
    /**
     * One forum user, added to the forum JSON of several tests; cookie c1 and token t1 match what
     * signInStored stores, and alice and 42 are what the Profile row passes on.
     */
    private static final String ALICE = "'users':[{'userName':'alice','userId':'42','cookie':'c1','token':'t1'}]";
    private HttpServer server;

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Waiting for the forum card to be visible keeps the assertions from running before the screen
     * has its data.
     */
    private static MainActivity start() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> activity.findViewById(R.id.card_forum).getVisibility() == View.VISIBLE);
        return activity;
    }

    /**
     * Writes the credentials for the session of the config's ForumModuleId before the activity
     * starts; either value may be null, as the token-only and cookie-only tests show.
     */
    private static void signInStored(String cookie, String token) {
        ForumSession session = app().forumManager.getSession(app().configManager.config.ForumModuleId);
        app().preferences.setForumCookie(session, cookie);
        app().preferences.setForumToken(session, token);
    }

    /** The card's header title, then its rows' labels. */
    private static List<String> rows(MainActivity activity, int cardId) {
        // A child with a row_label is a row; any other child is read as the header through its
        // card_header_title, which puts the header first in the list.
        ViewGroup card = (ViewGroup) activity.findViewById(cardId);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < card.getChildCount(); i++) {
            TextView label = (TextView) card.getChildAt(i).findViewById(R.id.row_label);
            if (label == null) {
                label = (TextView) card.getChildAt(i).findViewById(R.id.card_header_title);
            }
            labels.add(label.getText().toString());
        }
        return labels;
    }

    private static void tap(MainActivity activity, int cardId, String label) {
        ViewGroup card = (ViewGroup) activity.findViewById(cardId);
        // Starts at 1 to skip the header at child 0; if no row has the label, the AssertionError
        // names it so the test fails clearly.
        for (int i = 1; i < card.getChildCount(); i++) {
            TextView row = (TextView) card.getChildAt(i).findViewById(R.id.row_label);
            if (row.getText().toString().equals(label)) {
                card.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("No row " + label);
    }

    private static MenuBuilder menu(MainActivity activity) {
        // Filling a MenuBuilder through onCreatePanelMenu, as the framework does for the options
        // panel, lets the tests read item visibility and icons without an action bar.
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        return menu;
    }

    @Test
    public void signedOutShowsSignInSignUpAndForumCard() throws Exception {
        // signUpFlag and peopleFlag set to '1' add the Sign up and People rows for a signed-out
        // user.
        server = TestServer.start("{'forum':{'config':{'signUpFlag':'1','peopleFlag':'1'}}}");
        MainActivity activity = start();
        assertEquals(List.of("Account", "Sign in", "Sign up"), rows(activity, R.id.card_account));
        assertEquals(List.of("Forum", "People", "Statistics"), rows(activity, R.id.card_forum));
        // The progress view is also expected to hide once loading has ended.
        waitFor(() -> activity.findViewById(R.id.progress).getVisibility() == View.GONE);
    }

    @Test
    public void signedOutWithFlagsOffHidesSignUpAndPeople() throws Exception {
        // '0' for both flags drops Sign up from the account card and People from the forum card;
        // Statistics stays.
        server = TestServer.start("{'forum':{'config':{'signUpFlag':'0','peopleFlag':'0'}}}");
        MainActivity activity = start();
        assertEquals(List.of("Account", "Sign in"), rows(activity, R.id.card_account));
        assertEquals(List.of("Forum", "Statistics"), rows(activity, R.id.card_forum));
    }

    @Test
    public void storedTokenBringsTheUserBack() throws Exception {
        server = TestServer.start("{'forum':{'config':{'peopleFlag':'0','messageFlag':'1','conversationFlag':'0'}," + ALICE + "}}");
        // Token only, no cookie: the stored token alone is expected to restore alice.
        signInStored(null, "t1");
        MainActivity activity = start();
        // messageFlag '1' with conversationFlag '0' gives a Messages row; the header row shows the
        // user name.
        assertEquals(List.of("alice", "Messages", "Profile", "Sign out"), rows(activity, R.id.card_account));
        // Signed in, People shows whatever its flag says.
        assertEquals(List.of("Forum", "People", "Statistics"), rows(activity, R.id.card_forum));
    }

    @Test
    public void restrictedForumHidesPeopleFromSignedInUser() throws Exception {
        // restrictedFlag '1' hides People even from a signed-in user, conversationFlag '1' with
        // messageFlag '0' shows Conversations instead of Messages, and the cookie alone restores
        // alice.
        server = TestServer.start("{'forum':{'config':{'restrictedFlag':'1','messageFlag':'0','conversationFlag':'1'}," + ALICE + "}}");
        signInStored("c1", null);
        MainActivity activity = start();
        assertEquals(List.of("alice", "Conversations", "Profile", "Sign out"), rows(activity, R.id.card_account));
        assertEquals(List.of("Forum", "Statistics"), rows(activity, R.id.card_forum));
    }

    @Test
    public void rowsOpenTheirScreensWithTheirExtras() throws Exception {
        server = TestServer.start("{'forum':{'config':{'messageFlag':'1'}," + ALICE + "}}");
        signInStored(null, "t1");
        MainActivity activity = start();
        // Every screen opened from these rows is expected to carry this module id as
        // ARG_MODULE_ID; the default of -1 would show if the extra were missing.
        long moduleId = app().configManager.config.ForumModuleId;

        tap(activity, R.id.card_account, "Profile");
        // getNextStartedActivity takes intents off the application's queue in order, so each tap
        // is checked against its own intent.
        Intent profile = shadowOf(app()).getNextStartedActivity();
        assertEquals(ForumProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(moduleId, profile.getLongExtra("ARG_MODULE_ID", -1));
        assertEquals("alice", profile.getStringExtra("ARG_USER_NAME"));
        assertEquals("42", profile.getStringExtra("ARG_USER_ID"));

        tap(activity, R.id.card_account, "Messages");
        Intent messages = shadowOf(app()).getNextStartedActivity();
        assertEquals(ForumMessageActivity.class.getName(), messages.getComponent().getClassName());
        assertEquals(moduleId, messages.getLongExtra("ARG_MODULE_ID", -1));

        tap(activity, R.id.card_forum, "Statistics");
        Intent statistics = shadowOf(app()).getNextStartedActivity();
        assertEquals(ForumStatisticsActivity.class.getName(), statistics.getComponent().getClassName());
        assertEquals(moduleId, statistics.getLongExtra("ARG_MODULE_ID", -1));
    }

    @Test
    public void signInAndSignUpStartForTheirResults() throws Exception {
        server = TestServer.start("{'forum':{'config':{'signUpFlag':'1'}}}");
        MainActivity activity = start();
        tap(activity, R.id.card_account, "Sign in");
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ForumSignInActivity.class.getName(), signIn.intent.getComponent().getClassName());
        // Sign in is started for a result with request code 3 and Sign up with request code 7.
        assertEquals(3, signIn.requestCode);
        tap(activity, R.id.card_account, "Sign up");
        ShadowActivity.IntentForResult signUp = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ForumSignUpActivity.class.getName(), signUp.intent.getComponent().getClassName());
        assertEquals(7, signUp.requestCode);
    }

    @Test
    public void signOutClearsTheSessionAndShowsSignedOutRows() throws Exception {
        server = TestServer.start("{'forum':{'config':{}," + ALICE + "}}");
        signInStored("c1", "t1");
        MainActivity activity = start();
        tap(activity, R.id.card_account, "Sign out");
        // Sign out asks for confirmation first; only the positive button goes on to sign out.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Sign out finishes asynchronously, so the test polls until the account card is back to
        // its signed-out rows.
        waitFor(() -> rows(activity, R.id.card_account).equals(List.of("Account", "Sign in")));
        ForumSession session = app().forumManager.getSession(app().configManager.config.ForumModuleId);
        assertNull(app().preferences.getForumCookie(session));
        assertNull(app().preferences.getForumToken(session));
        // Both stored values are cleared and hasSession is false, so nothing stored locally can
        // bring the user back.
        assertFalse(app().forumManager.hasSession());
        // The forum was told: the old token no longer brings the user back.
        app().forumManager.restoreSession("c1", "t1");
        app().forumManager.loadUser(session.moduleId);
        assertNull(session.user);
    }

    @Test
    public void searchShowsForGuestsWhenAllowedAndOpensSearchScreen() throws Exception {
        server = TestServer.start("{'forum':{'config':{'guestSearchFlag':'1'}}}");
        MainActivity activity = start();
        // guestSearchFlag '1' makes the search item visible with no one signed in.
        MenuItem search = menu(activity).findItem(R.id.menu_search);
        assertTrue(search.isVisible());
        // The settings' action bar colour is dark, so the icons are white.
        assertEquals(R.drawable.ic_search_white_24dp, shadowOf(search.getIcon()).getCreatedFromResId());

        ((SearchView) search.getActionView()).setQuery("cats", true);
        // setQuery with submit set to true runs the query listener, which starts
        // ForumSearchActivity with the text as ARG_SEARCH_QUERY.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(ForumSearchActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("cats", intent.getStringExtra("ARG_SEARCH_QUERY"));
    }

    @Test
    public void searchFollowsSignInWhenGuestsMayNotSearch() throws Exception {
        server = TestServer.start("{'forum':{'config':{'guestSearchFlag':'0'}," + ALICE + "}}");
        // A white action bar background selects the black search icon checked at the end; it is
        // set before start so the menu sees it.
        app().configManager.config.ActionBarBgColor = "#FFFFFF";
        MainActivity guest = start();
        assertFalse(menu(guest).findItem(R.id.menu_search).isVisible());

        // The guest activity is built before signInStored and the user activity after it, because
        // the menu follows the sign-in state at start.
        signInStored(null, "t1");
        MainActivity user = start();
        MenuItem search = menu(user).findItem(R.id.menu_search);
        assertTrue(search.isVisible());
        assertEquals(R.drawable.ic_search_black_24dp, shadowOf(search.getIcon()).getCreatedFromResId());
    }

    @Test
    public void refreshReloadsUnlessALoadRuns() throws Exception {
        server = TestServer.start("{'forum':{'config':{}," + ALICE + "}}");
        MainActivity activity = start();
        MenuItem refresh = menu(activity).findItem(R.id.menu_refresh);
        // The credentials are stored only after start has finished loading, so alice can appear
        // only through the refresh.
        signInStored(null, "t1");

        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, refresh);
        // The first fragment's loadTask, read by reflection, is the load in progress; a second
        // refresh while it runs must leave the same task in place instead of starting another.
        Object running = ReflectionHelpers.getField(activity.getSupportFragmentManager().getFragments().get(0), "loadTask");
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, refresh);
        assertSame(running, ReflectionHelpers.getField(activity.getSupportFragmentManager().getFragments().get(0), "loadTask"));
        // The refresh uses the stored token, so the header row reads alice once it completes.
        waitFor(() -> rows(activity, R.id.card_account).get(0).equals("alice"));
    }

    @Test
    public void darkThemePicksTheDarkLayouts() throws Exception {
        server = TestServer.start("{'forum':{'config':{}}}");
        // PrimaryBgColor "DARK" selects the dark layouts; it is set before start so the cards are
        // inflated with them.
        app().configManager.config.PrimaryBgColor = "DARK";
        MainActivity activity = start();
        ViewGroup card = (ViewGroup) activity.findViewById(R.id.card_account);
        TextView title = (TextView) card.getChildAt(0).findViewById(R.id.card_header_title);
        TextView row = (TextView) card.getChildAt(1).findViewById(R.id.row_label);
        // The header and row text colours are compared with the theme_dark resources that the dark
        // layouts use.
        assertEquals(activity.getResources().getColor(R.color.theme_dark_title), title.getCurrentTextColor());
        assertEquals(activity.getResources().getColor(R.color.theme_dark_text), row.getCurrentTextColor());
    }
}
