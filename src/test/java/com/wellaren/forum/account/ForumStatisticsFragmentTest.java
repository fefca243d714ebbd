/*
 * Robolectric tests for the forum statistics screen, started the way the forum card's Statistics
 * row starts it, with module id 5. Each test seeds the local server's statistics, lets start wait
 * until the progress view hides, then reads the statistics card as label=value strings. The cases
 * cover number grouping and cutting, an empty result, a missing statistics section, an unreachable
 * forum followed by a menu refresh, and the dark theme.
 */
package com.wellaren.forum.account;

import static com.wellaren.TestServer.app;
import static com.wellaren.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.support.v7.view.menu.MenuBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.p4y.proxy.R;
import com.sun.net.httpserver.HttpServer;
import com.wellaren.TestServer;
import com.wellaren.activity.forum.ForumStatisticsActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForumStatisticsFragmentTest {
    /**
     * Passed as ARG_MODULE_ID; the details check looks up the module by this same id.
     */
    private static final long MODULE_ID = 5;
    private HttpServer server;

    @After
    public void stopServer() {
        // server stays null if a test fails before assigning it, so the stop is skipped.
        if (server != null) {
            server.stop(0);
        }
    }

    /** Starts the screen as the forum card's Statistics row does, and waits for its load. */
    private static ForumStatisticsActivity start() throws Exception {
        Intent intent = new Intent(app(), ForumStatisticsActivity.class).putExtra("ARG_MODULE_ID", MODULE_ID);
        ForumStatisticsActivity activity = Robolectric.buildActivity(ForumStatisticsActivity.class, intent).setup().get();
        // The progress view hides when loading ends, whether it succeeded or failed, so every test
        // reads the final state.
        waitFor(() -> activity.findViewById(R.id.progress).getVisibility() == View.GONE);
        return activity;
    }

    /** Each row's label and value as "label=value". */
    private static List<String> rows(ForumStatisticsActivity activity) {
        ViewGroup card = (ViewGroup) activity.findViewById(R.id.card_statistics_stats);
        List<String> rows = new ArrayList<>();
        // Starts at 1 to skip the header at child 0; a row reads, for example, Threads=1,234,567.
        for (int i = 1; i < card.getChildCount(); i++) {
            rows.add(((TextView) card.getChildAt(i).findViewById(R.id.row_label)).getText() + "="
                    + ((TextView) card.getChildAt(i).findViewById(R.id.row_value)).getText());
        }
        return rows;
    }

    @Test
    public void figuresShowOneRowEachGroupedAndCut() throws Exception {
        // 1234567 is shown grouped as 1,234,567; 100000000000000000 groups to the 23 characters
        // 100,000,000,000,000,000, which the row cuts to its first 19 followed by "...".
        // totalOnline 0 still gets a row.
        server = TestServer.start("{'forum':{'details':{'name':'Forum'},'statistics':{'totalThreads':1234567,"
                + "'totalMembers':100000000000000000,'activeMembers':5,'totalOnline':0}}}");
        ForumStatisticsActivity activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.card_statistics_stats).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.empty).getVisibility());
        assertEquals(List.of("Threads=1,234,567", "Members=100,000,000,000,000...", "Active members=5", "Online=0"),
                rows(activity));
        assertNotNull(app().forumManager.getModule(MODULE_ID).details);

        ViewGroup card = (ViewGroup) activity.findViewById(R.id.card_statistics_stats);
        // Child 2 is the Members row, because child 0 is the header; clicking it toasts the full
        // figure without the cut.
        card.getChildAt(2).performClick();
        assertEquals("100,000,000,000,000,000", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noFiguresShowTheEmptyViewWithoutToast() throws Exception {
        // An empty statistics object gives no rows: the empty view shows and there is no toast,
        // unlike the failure case below.
        server = TestServer.start("{'forum':{'statistics':{}}}");
        ForumStatisticsActivity activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.card_statistics_stats).getVisibility());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void failureShowsTheEmptyViewAndToastsTheMessage() throws Exception {
        // With no statistics key at all, the load is expected to fail, and its message is toasted.
        server = TestServer.start("{'forum':{}}");
        ForumStatisticsActivity activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
        assertEquals("The forum has no statistics", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unreachableForumShowsTheEmptyViewThenRefreshLoads() throws Exception {
        server = TestServer.start("{'forum':{'statistics':{'guestOnline':3}}}");
        String url = app().configManager.config.ForumUrl;
        // Nothing is expected to listen on port 1, so the load cannot connect; that shows the
        // empty view without a toast.
        app().configManager.config.ForumUrl = "http://localhost:1";
        ForumStatisticsActivity activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
        assertNull(ShadowToast.getLatestToast());

        // The real URL is put back before the refresh, so the refresh reaches the seeded server
        // and shows its one figure, guestOnline, as Guests online=3.
        app().configManager.config.ForumUrl = url;
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.menu_refresh));
        waitFor(() -> activity.findViewById(R.id.card_statistics_stats).getVisibility() == View.VISIBLE);
        assertEquals(List.of("Guests online=3"), rows(activity));
    }

    @Test
    public void darkThemePicksTheDarkLayouts() throws Exception {
        server = TestServer.start("{'forum':{'statistics':{'totalPosts':7}}}");
        // "DARK" is set before start so the card is inflated with the dark layouts whose colours
        // are checked below.
        app().configManager.config.PrimaryBgColor = "DARK";
        ForumStatisticsActivity activity = start();
        ViewGroup card = (ViewGroup) activity.findViewById(R.id.card_statistics_stats);
        TextView title = (TextView) card.getChildAt(0).findViewById(R.id.card_header_title);
        TextView value = (TextView) card.getChildAt(1).findViewById(R.id.row_value);
        assertEquals(activity.getResources().getColor(R.color.theme_dark_title), title.getCurrentTextColor());
        assertEquals(activity.getResources().getColor(R.color.theme_dark_text), value.getCurrentTextColor());
    }
}
