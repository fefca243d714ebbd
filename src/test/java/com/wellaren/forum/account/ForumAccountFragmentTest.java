package com.wellaren.forum.account;

import static com.wellaren.TestServer.app;
import static com.wellaren.TestServer.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.p4y.proxy.R;
import com.sun.net.httpserver.HttpServer;
import com.wellaren.TestServer;
import com.wellaren.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ForumAccountFragmentTest {
    private HttpServer server;

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static List<String> rows(MainActivity activity, int cardId) {
        ViewGroup card = (ViewGroup) activity.findViewById(cardId);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < card.getChildCount(); i++) {
            TextView label = card.getChildAt(i).findViewById(R.id.row_label);
            labels.add(label != null ? label.getText().toString()
                    : ((TextView) card.getChildAt(i).findViewById(R.id.card_header_title)).getText().toString());
        }
        return labels;
    }

    @Test
    public void signedOutShowsSignInSignUpAndForumCard() throws Exception {
        server = TestServer.start("{'forum':{'config':{'signUpFlag':'1','peopleFlag':'1'}}}");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> activity.findViewById(R.id.card_forum).getVisibility() == View.VISIBLE);
        assertEquals(List.of("Account", "Sign in", "Sign up"), rows(activity, R.id.card_account));
        assertEquals(List.of("Forum", "People", "Statistics"), rows(activity, R.id.card_forum));
        waitFor(() -> activity.findViewById(R.id.progress).getVisibility() == View.GONE);
    }
}
