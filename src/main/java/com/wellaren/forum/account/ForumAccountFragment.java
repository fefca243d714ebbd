/*
 * Shows a forum account screen made of two card lists: one with account actions that depend on the
 * session's sign-in state, and one with links to forum people and statistics. onActivityCreated
 * reads the module id, takes that module's ForumSession from the forum manager, hides both cards
 * and starts LoadCardsTask. The task fills in missing config and user data in the background, then
 * builds both cards from the same shared session object and fades out the progress bar. Row clicks
 * open other forum screens with ARG_MODULE_ID. Sign-out clears local credentials and runs
 * SignOutTask, and the options menu offers search and a refresh that reruns the load.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.BaseFragment;
import com.wellaren.manager.ForumManager;
import com.wellaren.model.forum.ForumSession;
import com.wellaren.task.AsyncLoadTask;
import com.wellaren.util.ColorHelper;
import com.wellaren.util.ExceptionLogger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.p4y.proxy.R;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * Inner cards and tasks read context, moduleId and account through ForumAccountFragment.this, so
 * they depend on onCreate and onActivityCreated having run first. The fragment also listens to the
 * action-bar SearchView for query submit and close events.
 */
public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {
    /**
     * The application context, set in onCreate; onCreateView already needs it to choose the themed
     * layout, before onActivityCreated runs.
     */
    protected ApplicationContext context;
    protected long moduleId;
    protected MenuItem searchMenuItem = null;
    /**
     * The ForumSession for moduleId, taken from the forum manager. The cards, the menu and the
     * click handlers all read sign-in state from this one object, and loadAccount checks its
     * fields to decide what to load.
     */
    private ForumSession account;
    private CardViewNative accountCard;
    private CardViewNative forumCard;
    /**
     * The most recently started load; refresh inspects its status so that a second load is not
     * started while this one is still running.
     */
    private LoadCardsTask loadTask;
    private SearchView searchView;

    /**
     * A load runs as onPreExecute, which shows the progress view, then doInBackground, which calls
     * loadAccount, then onPostExecute, which rebuilds both cards on the UI thread.
     */
    private final class LoadCardsTask extends AsyncLoadTask {
        private LoadCardsTask() {
        }

        @Override
        protected final void onPostExecute(Object obj) {
            // The task can finish after the fragment has been detached, and the cards call
            // getString on the fragment, so nothing is built unless it is still added.
            if (ForumAccountFragment.this.isAdded()) {
                // A fresh card is built on every load, and init reads the session as it is now, so
                // a reload after signing in yields the signed-in rows rather than the old ones.
                ForumAccountCard card = new ForumAccountCard(ForumAccountFragment.this.context);
                card.init();
                // The first load attaches the card with setCard. A later load from refresh or from
                // an activity result finds a card already attached and passes the new one through
                // replaceCard instead.
                if (ForumAccountFragment.this.accountCard.getCard() == null) {
                    ForumAccountFragment.this.accountCard.setCard(card);
                } else {
                    ForumAccountFragment.this.accountCard.replaceCard(card);
                }
                // Both cards start out hidden in onActivityCreated and are shown only once their
                // rows exist.
                ForumAccountFragment.this.accountCard.setVisibility(View.VISIBLE);
                // The statistics card is rebuilt together with the account card because its People
                // row also depends on sign-in state and on the forum config.
                ForumStatsCard forumStatsCard = new ForumStatsCard(ForumAccountFragment.this.context);
                forumStatsCard.init();
                if (ForumAccountFragment.this.forumCard.getCard() == null) {
                    ForumAccountFragment.this.forumCard.setCard(forumStatsCard);
                } else {
                    ForumAccountFragment.this.forumCard.replaceCard(forumStatsCard);
                }
                ForumAccountFragment.this.forumCard.setVisibility(View.VISIBLE);
                // The view may already be gone, and a missing progress view or animation resource
                // only gets logged, so it cannot stop the cards from showing.
                try {
                    if (ForumAccountFragment.this.getView() != null) {
                        ProgressBar progressBar = (ProgressBar) ForumAccountFragment.this.getView().findViewById(R.id.progress);
                        Animation loadAnimation = AnimationUtils.loadAnimation(ForumAccountFragment.this.getActivity(), R.anim.fade_out_fast);
                        // A view animation does not change the view's real visibility, so without
                        // this listener the bar would reappear once the fade ended; the listener
                        // sets it to GONE at that point.
                        loadAnimation.setAnimationListener(new HideProgressListener(progressBar));
                        progressBar.startAnimation(loadAnimation);
                    }
                } catch (Exception e) {
                    ExceptionLogger.log(e);
                }
            }
        }

        /**
         * Fetches only what the session still lacks. The config is loaded when forumConfig is
         * null, and the user is loaded when user is null. For example, a session that already has
         * both a config and a user makes no manager calls at all. Any exception is logged and
         * turns into false, so a failed load never reaches the UI thread as a crash.
         */
        private Boolean loadAccount() {
            try {
                if (ForumAccountFragment.this.account.forumConfig == null) {
                    ForumAccountFragment.this.context.forumManager.loadConfig(ForumAccountFragment.this.moduleId);
                }
                if (ForumAccountFragment.this.account.user == null) {
                    // When the manager holds no session, the saved cookie and token for this
                    // session are restored first, so loadUser runs only after the manager has
                    // them.
                    if (!ForumAccountFragment.this.context.forumManager.hasSession()) {
                        String cookie = ForumAccountFragment.this.context.preferences.getForumCookie(ForumAccountFragment.this.account);
                        String token = ForumAccountFragment.this.context.preferences.getForumToken(ForumAccountFragment.this.account);
                        ForumAccountFragment.this.context.forumManager.restoreSession(cookie, token);
                    }
                    ForumAccountFragment.this.context.forumManager.loadUser(ForumAccountFragment.this.moduleId);
                }
                // True means only that no call threw. It does not mean a user was found.
                return true;
            } catch (Exception e) {
                ExceptionLogger.log(e);
                return false;
            }
        }

        @Override
        protected final Object doInBackground() {
            // The Boolean is passed on as obj, but onPostExecute does not read it, so the cards
            // are built whether or not the load succeeded.
            return loadAccount();
        }

        @Override
        protected final void onPreExecute() {
            // getView returns null when the view does not exist yet; the resulting exception is
            // logged instead of stopping the task.
            try {
                ((ProgressBar) ForumAccountFragment.this.getView().findViewById(R.id.progress)).setVisibility(View.VISIBLE);
            } catch (Exception e) {
                ExceptionLogger.log(e);
            }
        }

        /**
         * Nothing is undone on cancel, and the progress view keeps whatever state it had.
         */
        @Override
        protected final void onCancelled() {
        }
    }

    /**
     * Its rows depend on the session: signed-out users see sign-in and sign-up actions, and
     * signed-in users see messaging, profile and sign-out.
     */
    public final class ForumAccountCard extends CardWithList {
        private List<ListObject> items;

        /**
         * The header shows the user's avatar and a title, coloured according to the app's DARK or
         * light theme.
         */
        public final class ForumAccountHeaderCard extends CardHeader {
            public String avatarUrl;

            public ForumAccountHeaderCard(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public final void setupInnerViewElements(View view) {
                if (view != null) {
                    SimpleDraweeView simpleDraweeView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                    if (simpleDraweeView != null) {
                        try {
                            // With no avatar URL, a bundled default avatar matching the theme is
                            // shown; otherwise the URL is loaded. setOldController lets Fresco
                            // reuse the view's existing controller instead of creating another
                            // one.
                            if (TextUtils.isEmpty(this.avatarUrl)) {
                                if (ForumAccountFragment.this.context.configManager.config.PrimaryBgColor.equals("DARK")) {
                                    simpleDraweeView.setController(Fresco.newDraweeControllerBuilder()
                                            .setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_dark).build()).setAutoPlayAnimations(false).setOldController(simpleDraweeView.getController()).build());
                                } else {
                                    simpleDraweeView.setController(Fresco.newDraweeControllerBuilder()
                                            .setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_light).build()).setAutoPlayAnimations(false).setOldController(simpleDraweeView.getController()).build());
                                }
                            } else {
                                simpleDraweeView.setController(Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(this.avatarUrl)).build()).setAutoPlayAnimations(false).setOldController(simpleDraweeView.getController()).build());
                            }
                        } catch (Exception e) {
                            ExceptionLogger.log(e);
                        }
                    }
                    TextView titleView = (TextView) view.findViewById(R.id.card_header_title);
                    if (titleView != null) {
                        titleView.setText(this.title);
                        // The return only skips the light-theme colour below; the avatar has
                        // already been set up at this point.
                        if (ForumAccountFragment.this.context.configManager.config.PrimaryBgColor.equals("DARK")) {
                            titleView.setTextColor(ForumAccountFragment.this.context.getResources().getColor(R.color.theme_dark_title));
                            return;
                        }
                        titleView.setTextColor(ForumAccountFragment.this.context.getResources().getColor(R.color.theme_light_title));
                    }
                }
            }
        }

        /**
         * One row of the account card. type selects the click action, and subtitle is never
         * assigned here, so rows show an empty subtitle.
         */
        public final class ForumAccountItem extends DefaultListObject {
            public int iconRes;
            public String subtitle;
            public String title;
            public String type;

            public ForumAccountItem(Card card) {
                super(card);
                // Clicks dispatch on type, and any type not listed below does nothing. A row whose
                // type is null throws on the first equals call, so every row must get a type
                // before it can be clicked.
                setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public final void onItemClick(ListObject listObject) {
                        ForumAccountItem forumAccountItem = (ForumAccountItem) listObject;
                        if (forumAccountItem.type.equals("MESSAGE")) {
                            Intent intent = new Intent(ForumAccountFragment.this.context, ForumMessageActivity.class);
                            intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                            ForumAccountFragment.this.context.startActivity(intent);
                        } else if (forumAccountItem.type.equals("CONVERSATION")) {
                            Intent intent = new Intent(ForumAccountFragment.this.context, ForumConversationActivity.class);
                            intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                            ForumAccountFragment.this.context.startActivity(intent);
                        } else if (forumAccountItem.type.equals("SETTINGS")) {
                            Intent intent = new Intent(ForumAccountFragment.this.context, ForumSettingsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                            ForumAccountFragment.this.context.startActivity(intent);
                        } else if (forumAccountItem.type.equals("PEOPLE")) {
                            Intent intent = new Intent(ForumAccountFragment.this.context, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                            ForumAccountFragment.this.context.startActivity(intent);
                        } else if (forumAccountItem.type.equals("PROFILE")) {
                            // A profile click while signed out is ignored. When signed in, the
                            // profile screen also gets the current user's name and id.
                            if (ForumAccountFragment.this.account.isSignedIn()) {
                                Intent intent = new Intent(ForumAccountFragment.this.context, ForumProfileActivity.class);
                                intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                                intent.putExtra("ARG_USER_NAME", ForumAccountFragment.this.account.user.userName);
                                intent.putExtra("ARG_USER_ID", ForumAccountFragment.this.account.user.userId);
                                ForumAccountFragment.this.context.startActivity(intent);
                            }
                        } else if (forumAccountItem.type.equals("SIGNIN")) {
                            // Sign-in and sign-up are started for a result through the host
                            // activity, with request codes 3 and 7. The result is therefore
                            // delivered to the activity's onActivityResult, not to this
                            // fragment's.
                            Intent intent = new Intent(ForumAccountFragment.this.context, ForumSignInActivity.class);
                            intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                            ForumAccountFragment.this.getActivity().startActivityForResult(intent, 3);
                        } else if (forumAccountItem.type.equals("SIGNUP")) {
                            Intent intent = new Intent(ForumAccountFragment.this.context, ForumSignUpActivity.class);
                            intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                            ForumAccountFragment.this.getActivity().startActivityForResult(intent, 7);
                        } else if (forumAccountItem.type.equals("SIGNOUT")) {
                            // Sign-out asks for confirmation first; choosing no passes a null
                            // listener, which simply dismisses the dialog.
                            new AlertDialog.Builder(ForumAccountFragment.this.getActivity()).setIcon(android.R.drawable.ic_dialog_alert).setMessage(ForumAccountFragment.this.getString(R.string.sign_out_prompt)).setPositiveButton(ForumAccountFragment.this.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialogInterface, int i) {
                                    // The local user and the saved cookie and token are cleared
                                    // right away, while the server sign-out runs in the
                                    // background. showAccount is called without waiting for
                                    // SignOutTask to finish.
                                    ForumAccountFragment.this.account.user = null;
                                    ForumAccountFragment.this.context.preferences.setForumCookie(ForumAccountFragment.this.account, null);
                                    ForumAccountFragment.this.context.preferences.setForumToken(ForumAccountFragment.this.account, null);
                                    new SignOutTask().execute();
                                    ((MainActivity) ForumAccountFragment.this.getActivity()).showAccount();
                                }
                            }).setNegativeButton(ForumAccountFragment.this.getString(R.string.no), null).show();
                        }
                    }
                });
            }
        }

        public ForumAccountCard(Context context) {
            super(context);
        }

        @Override
        protected final CardHeader initCardHeader() {
            ForumAccountHeaderCard forumAccountHeaderCard = new ForumAccountHeaderCard(this.context);
            if (!ForumAccountFragment.this.account.isSignedIn() || TextUtils.isEmpty(ForumAccountFragment.this.account.user.userName)) {
                forumAccountHeaderCard.title = ForumAccountFragment.this.getString(R.string.account);
            } else {
                forumAccountHeaderCard.title = ForumAccountFragment.this.account.user.userName;
                forumAccountHeaderCard.avatarUrl = ForumAccountFragment.this.account.user.avatarUrl;
            }
            return forumAccountHeaderCard;
        }

        @Override
        protected final void initCard() {
            // The card's own progress bar is turned off, because the fragment's progress view
            // covers the loading state.
            setUseProgressBar(false);
        }

        @Override
        protected final List<ListObject> initChildren() {
            this.items = new ArrayList<>();
            ForumAccountItem forumAccountItem;
            if (!ForumAccountFragment.this.account.isSignedIn()) {
                forumAccountItem = new ForumAccountItem(this);
                forumAccountItem.title = ForumAccountFragment.this.getString(R.string.sign_in);
                forumAccountItem.type = "SIGNIN";
                forumAccountItem.iconRes = R.drawable.ic_person_grey600_18dp;
                this.items.add(forumAccountItem);
            }
            if (!ForumAccountFragment.this.account.isSignedIn()) {
                ForumSession session = ForumAccountFragment.this.account;
                // Sign-up appears only when a config exists and its signUpFlag is exactly "1"; a
                // null config, a null flag or any other value hides the row.
                if (!(session.forumConfig == null || session.forumConfig.signUpFlag == null || !session.forumConfig.signUpFlag.equals("1"))) {
                    forumAccountItem = new ForumAccountItem(this);
                    forumAccountItem.title = ForumAccountFragment.this.getString(R.string.sign_up);
                    forumAccountItem.type = "SIGNUP";
                    forumAccountItem.iconRes = R.drawable.ic_person_grey600_18dp;
                    this.items.add(forumAccountItem);
                }
            }
            if (ForumAccountFragment.this.account.isSignedIn() && ForumAccountFragment.this.account.supportsMessages()) {
                forumAccountItem = new ForumAccountItem(this);
                forumAccountItem.title = ForumAccountFragment.this.getString(R.string.messages);
                forumAccountItem.type = "MESSAGE";
                forumAccountItem.iconRes = R.drawable.ic_message_grey600_18dp;
                this.items.add(forumAccountItem);
            }
            if (ForumAccountFragment.this.account.isSignedIn() && ForumAccountFragment.this.account.supportsConversations()) {
                forumAccountItem = new ForumAccountItem(this);
                forumAccountItem.title = ForumAccountFragment.this.getString(R.string.conversations);
                forumAccountItem.type = "CONVERSATION";
                forumAccountItem.iconRes = R.drawable.ic_message_grey600_18dp;
                this.items.add(forumAccountItem);
            }
            if (ForumAccountFragment.this.account.isSignedIn()) {
                forumAccountItem = new ForumAccountItem(this);
                forumAccountItem.title = ForumAccountFragment.this.getString(R.string.profile);
                forumAccountItem.type = "PROFILE";
                forumAccountItem.iconRes = R.drawable.ic_account_circle_grey600_48dp;
                this.items.add(forumAccountItem);
            }
            if (ForumAccountFragment.this.account.isSignedIn()) {
                forumAccountItem = new ForumAccountItem(this);
                forumAccountItem.title = ForumAccountFragment.this.getString(R.string.sign_out);
                forumAccountItem.type = "SIGNOUT";
                forumAccountItem.iconRes = R.drawable.ic_person_grey600_18dp;
                this.items.add(forumAccountItem);
            }
            return this.items;
        }

        @Override
        public final View setupChildView(ListObject listObject, View view) {
            TextView titleView = (TextView) view.findViewById(R.id.row_label);
            TextView subtitleView = (TextView) view.findViewById(R.id.row_value);
            ImageView imageView = (ImageView) view.findViewById(R.id.icon);
            ForumAccountItem forumAccountItem = (ForumAccountItem) listObject;
            titleView.setText(forumAccountItem.title);
            subtitleView.setText(forumAccountItem.subtitle);
            imageView.setImageResource(forumAccountItem.iconRes);
            imageView.setColorFilter(Color.argb(200, 60, 178, 239));
            return view;
        }

        @Override
        public final int getChildLayoutId() {
            return ForumAccountFragment.this.context.configManager.config.PrimaryBgColor.equals("DARK") ? R.layout.forum_account_cardwithlist_item_dark : R.layout.forum_account_cardwithlist_item_light;
        }
    }

    /**
     * Lists forum-wide links. The People row depends on the config and the session, while
     * Statistics is always present.
     */
    public final class ForumStatsCard extends CardWithList {
        private List<ListObject> items;

        /**
         * Shares the account header's layout. Its initCardHeader sets only the title and leaves
         * imageUrl null, so the icon branch below hides the image.
         */
        public final class ForumStatsHeaderCard extends CardHeader {
            public String imageUrl;

            public ForumStatsHeaderCard(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public final void setupInnerViewElements(View view) {
                if (view != null) {
                    SimpleDraweeView simpleDraweeView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                    if (simpleDraweeView != null) {
                        // Without an image URL the icon is hidden rather than left empty.
                        if (TextUtils.isEmpty(this.imageUrl)) {
                            simpleDraweeView.setVisibility(View.GONE);
                        } else {
                            try {
                                simpleDraweeView.setController(Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(this.imageUrl)).build()).setAutoPlayAnimations(false).setOldController(simpleDraweeView.getController()).build());
                            } catch (Exception e) {
                                ExceptionLogger.log(e);
                            }
                        }
                    }
                    TextView titleView = (TextView) view.findViewById(R.id.card_header_title);
                    if (titleView != null) {
                        titleView.setText(this.title);
                        // Same theme rule as the account header: DARK gets the dark title colour,
                        // and every other value gets the light one.
                        if (ForumAccountFragment.this.context.configManager.config.PrimaryBgColor.equals("DARK")) {
                            titleView.setTextColor(ForumAccountFragment.this.context.getResources().getColor(R.color.theme_dark_title));
                            return;
                        }
                        titleView.setTextColor(ForumAccountFragment.this.context.getResources().getColor(R.color.theme_light_title));
                    }
                }
            }
        }

        public final class ForumStatsItem extends DefaultListObject {
            public int iconRes;
            public String subtitle;
            public String title;
            public String type;

            public ForumStatsItem(Card card) {
                super(card);
                // Only STATISTICS and PEOPLE open a screen, and both pass the module id; any other
                // type is ignored.
                setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public final void onItemClick(ListObject listObject) {
                        ForumStatsItem forumStatsItem = (ForumStatsItem) listObject;
                        if (forumStatsItem.type.equals("STATISTICS")) {
                            Intent intent = new Intent(ForumAccountFragment.this.context, ForumStatisticsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                            ForumAccountFragment.this.context.startActivity(intent);
                        } else if (forumStatsItem.type.equals("PEOPLE")) {
                            Intent intent = new Intent(ForumAccountFragment.this.context, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                            ForumAccountFragment.this.context.startActivity(intent);
                        }
                    }
                });
            }
        }

        public ForumStatsCard(Context context) {
            super(context);
        }

        @Override
        protected final CardHeader initCardHeader() {
            ForumStatsHeaderCard forumStatsHeaderCard = new ForumStatsHeaderCard(this.context);
            forumStatsHeaderCard.title = ForumAccountFragment.this.getString(R.string.forum);
            return forumStatsHeaderCard;
        }

        @Override
        protected final List<ListObject> initChildren() {
            this.items = new ArrayList<>();
            ForumSession session = ForumAccountFragment.this.account;
            boolean showPeople;
            if (session.forumConfig == null || session.isRestricted() || !((session.forumConfig.peopleFlag != null && session.forumConfig.peopleFlag.equals("1")) || session.isSignedIn())) {
                showPeople = false;
            } else {
                showPeople = true;
            }
            if (showPeople) {
                ForumStatsItem forumStatsItem = new ForumStatsItem(this);
                forumStatsItem.title = ForumAccountFragment.this.getString(R.string.people);
                forumStatsItem.type = "PEOPLE";
                forumStatsItem.iconRes = R.drawable.ic_group_grey600_48dp;
                this.items.add(forumStatsItem);
            }
            ForumStatsItem forumStatsItem2 = new ForumStatsItem(this);
            forumStatsItem2.title = ForumAccountFragment.this.getString(R.string.statistics);
            forumStatsItem2.type = "STATISTICS";
            forumStatsItem2.iconRes = R.drawable.ic_view_list_grey600_18dp;
            this.items.add(forumStatsItem2);
            return this.items;
        }

        @Override
        protected final void initCard() {
            setUseProgressBar(false);
        }

        @Override
        public final View setupChildView(ListObject listObject, View view) {
            TextView titleView = (TextView) view.findViewById(R.id.row_label);
            TextView subtitleView = (TextView) view.findViewById(R.id.row_value);
            ImageView imageView = (ImageView) view.findViewById(R.id.icon);
            ForumStatsItem forumStatsItem = (ForumStatsItem) listObject;
            titleView.setText(forumStatsItem.title);
            subtitleView.setText(forumStatsItem.subtitle);
            imageView.setImageResource(forumStatsItem.iconRes);
            imageView.setColorFilter(Color.argb(200, 60, 178, 239));
            return view;
        }

        @Override
        public final int getChildLayoutId() {
            return ForumAccountFragment.this.context.configManager.config.PrimaryBgColor.equals("DARK") ? R.layout.forum_account_cardwithlist_item_dark : R.layout.forum_account_cardwithlist_item_light;
        }
    }

    /**
     * Holds the progress bar to hide once the fade-out animation ends.
     */
    final class HideProgressListener implements Animation.AnimationListener {
        private ProgressBar progressBar;

        public HideProgressListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public final void onAnimationStart(Animation animation) {
        }

        @Override
        public final void onAnimationRepeat(Animation animation) {
        }

        @Override
        public final void onAnimationEnd(Animation animation) {
            this.progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Signs out on the server in the background, then drops the manager's session cookies and
     * token.
     */
    private final class SignOutTask extends AsyncLoadTask {
        private boolean result;

        private SignOutTask() {
        }

        @Override
        protected final void onPreExecute() {
        }

        @Override
        protected final Object doInBackground() {
            // The manager's cookies and token are cleared only after signOut returns. If signOut
            // throws, the two lines below do not run.
            this.result = ForumAccountFragment.this.context.forumManager.signOut(ForumAccountFragment.this.moduleId);
            ForumManager forumManager = ForumAccountFragment.this.context.forumManager;
            forumManager.sessionCookies = null;
            forumManager.sessionToken = null;
            return null;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object obj) {
            try {
                if (ForumAccountFragment.this.isAdded()) {
                }
            } catch (Exception e) {
                ExceptionLogger.log(e);
            }
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setHasOptionsMenu(true);
        this.context = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The layout follows the theme setting, and it is inflated without a parent.
        if (this.context.configManager.config.PrimaryBgColor.equals("DARK")) {
            return layoutInflater.inflate(R.layout.forum_account_dark, null);
        }
        return layoutInflater.inflate(R.layout.forum_account_light, null);
    }

    @Override
    public final void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // If ARG_MODULE_ID is missing, getLong yields 0. If the fragment has no arguments at all,
        // getArguments returns null and this line throws.
        this.moduleId = getArguments().getLong("ARG_MODULE_ID");
        this.account = this.context.forumManager.getSession(this.moduleId);
        // Both cards are looked up in the activity's view hierarchy and stay hidden until the
        // first load completes.
        this.accountCard = (CardViewNative) getActivity().findViewById(R.id.card_account);
        this.accountCard.setVisibility(View.GONE);
        this.forumCard = (CardViewNative) getActivity().findViewById(R.id.card_forum);
        this.forumCard.setVisibility(View.GONE);
        this.loadTask = new LoadCardsTask();
        this.loadTask.execute();
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Everything after inflation sits in one try block. If account is still null when this
        // runs, the exception is logged and the menu keeps its inflated defaults.
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.forum_browse_option_menu, menu);
        try {
            MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
            this.searchMenuItem = menu.findItem(R.id.menu_search);
            // Search is offered only when guests may search or the user is signed in, and only
            // when the host is a MainActivity.
            if ((this.account.canGuestSearch() || this.account.isSignedIn()) && (getActivity() instanceof MainActivity)) {
                this.searchMenuItem.setVisible(true);
                this.searchView = (SearchView) this.searchMenuItem.getActionView();
                try {
                    this.searchView.setIconifiedByDefault(true);
                    SearchManager searchManager = (SearchManager) this.context.getSystemService(Context.SEARCH_SERVICE);
                    if (searchManager != null) {
                        // Searchable info comes from the host activity's component; with no
                        // SearchManager this step is skipped and the view still gets its
                        // listeners.
                        this.searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
                    }
                    this.searchView.setOnQueryTextListener(this);
                    this.searchView.setOnCloseListener(this);
                } catch (Exception e2) {
                    ExceptionLogger.log(e2);
                }
                // White icons are used when the contrast colour for the action bar is white, and
                // black ones otherwise. A colour string that parseColor cannot read throws; the
                // outer catch logs it.
                if (ColorHelper.getContrastColor(Color.parseColor(this.context.configManager.config.ActionBarBgColor)) == Color.WHITE) {
                    refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
                    this.searchMenuItem.setIcon(R.drawable.ic_search_white_24dp);
                } else {
                    refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
                    this.searchMenuItem.setIcon(R.drawable.ic_search_black_24dp);
                }
            } else {
                this.searchMenuItem.setVisible(false);
            }
        } catch (Exception e3) {
            ExceptionLogger.log(e3);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only refresh is handled here, and every item, refresh included, is still passed on to
        // super.
        switch (menuItem.getItemId()) {
            case R.id.menu_refresh:
                // Reload only when no load is running
                if (this.loadTask == null || this.loadTask.status == AsyncLoadTask.Status.FINISHED) {
                    this.loadTask = new LoadCardsTask();
                    this.loadTask.execute();
                }
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 111 rebuilds both cards from the session; every other code goes only
        // to super.
        if (requestCode == 111) {
            this.loadTask = new LoadCardsTask();
            this.loadTask.execute();
        }
    }

    @Override
    public final boolean onQueryTextSubmit(String query) {
        Intent intent = new Intent(this.context, ForumSearchActivity.class);
        intent.putExtra("ARG_MODULE_ID", this.moduleId);
        intent.putExtra("ARG_SEARCH_QUERY", query);
        this.context.startActivity(intent);
        this.searchMenuItem.collapseActionView();
        return true;
    }

    @Override
    public final boolean onQueryTextChange(String str) {
        return false;
    }

    @Override
    public final boolean onClose() {
        return false;
    }
}
