/*
 * Shows a forum module's statistics as one card listing label/value rows, loading them off the UI
 * thread and reloading them on demand. onActivityCreated reads the module id, looks up the module,
 * hides both the card and the empty view, and starts a LoadStatisticsTask. The refresh menu item
 * and request code 111 start further loads. Each task shows the progress bar, fetches statistics
 * (loading module details first when absent), then builds a StatisticsCard from the non-null
 * counts or shows the empty view, and fades the progress bar out. The fragment, card, header and
 * rows all read the shared application config to choose dark or light layouts and colours.
 */
package com.wellaren.forum.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import android.widget.Toast;

import com.wellaren.api.forum.ApiResult;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.LabelValuePair;
import com.wellaren.data.forum.ForumModule;
import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.task.AsyncLoadTask;
import com.wellaren.util.ColorHelper;
import com.wellaren.util.ExceptionLogger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.p4y.proxy.R;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class ForumStatisticsFragment extends Fragment {
    /**
     * Set in onCreate and used throughout for the config, the forum manager and resources,
     * including from the background fetch.
     */
    protected ApplicationContext appContext;
    protected long moduleId;
    /**
     * Looked up once in onActivityCreated; the background fetch reads its details to decide
     * whether they must be loaded first.
     */
    private ForumModule moduleData;
    private TextView emptyView;
    private CardViewNative cardView;
    /**
     * Most recently started load; the refresh handler checks its status so that two loads do not
     * overlap.
     */
    private LoadStatisticsTask task;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu is never invoked and the refresh item never
        // appears.
        this.setHasOptionsMenu(true);
        // The application context must be an ApplicationContext or this cast throws, and the
        // activity must already be attached here.
        this.appContext = (ApplicationContext) this.getActivity().getApplicationContext();

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        // The comparison is exact and case-sensitive, so any other value, including "dark", gives
        // the light layout, and a null colour setting throws.
        if (this.appContext.configManager.config.PrimaryBgColor.equals("DARK"))
            return inflater.inflate(R.layout.forum_statistics_dark, null);
        else
            return inflater.inflate(R.layout.forum_statistics_light, null);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A missing argument reads as 0 through Bundle.getLong, and null arguments throw here.
        this.moduleId = this.getArguments().getLong("ARG_MODULE_ID");
        // If no module matches, moduleData is null, and the background fetch then throws, logs,
        // and reports failure through the empty view.
        this.moduleData = this.appContext.forumManager.getModule(moduleId);

        // The lookups go through the activity, which works because the fragment's view is attached
        // by the time onActivityCreated runs.
        this.cardView = (CardViewNative) this.getActivity().findViewById(
                R.id.card_statistics_stats);
        // Both views stay hidden until the first load decides which one to show.
        this.cardView.setVisibility(View.GONE);
        this.emptyView = (TextView) this.getActivity().findViewById(R.id.empty);
        this.emptyView.setVisibility(View.GONE);

        this.task = new LoadStatisticsTask();
        this.task.execute();
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.forum_statistics_option_menu, menu);
        try {
            MenuItem item = menu.findItem(R.id.menu_refresh);
            // An unparseable colour string throws; the catch below logs it and keeps the icon
            // declared in the menu resource.
            int colorValue = Color.parseColor(this.appContext.configManager.config.ActionBarBgColor);
            // A white contrast colour means the action bar is dark, so the white refresh icon is
            // used.
            if (ColorHelper.getContrastColor(colorValue) == Color.WHITE) {
                item.setIcon(R.drawable.ic_refresh_white_24dp);
            } else {
                item.setIcon(R.drawable.ic_refresh_black_24dp);
            }
        } catch (Exception ex) {
            ExceptionLogger.log(ex);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                // A new load starts only if none has run or the last one finished, so taps during
                // a load are ignored.
                if (this.task == null || this.task.status == AsyncLoadTask.Status.FINISHED) {
                    this.task = new LoadStatisticsTask();
                    this.task.execute();
                }
                break;
        }
        // The superclass result is returned, so the refresh item is not reported as consumed here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 111 reloads whatever the result code, and does not check for a load that is
        // still running.
        if (requestCode == 111) {
            this.task = new LoadStatisticsTask();
            this.task.execute();
        }

    }

    /**
     * Hides the progress bar when its fade-out ends, so it stays hidden once the animation is
     * over.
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

    private final class LoadStatisticsTask extends AsyncLoadTask {
        /**
         * A cancelled load leaves the card, the empty view and the progress bar as they were.
         */
        @Override
        protected final void onCancelled() {

        }

        @Override
        protected final void onPostExecute(Object r) {
            // The cast matches the ApiResult type that fetchStatistics returns from
            // doInBackground.
            ApiResult<ForumStatistics> result = (ApiResult<ForumStatistics>) r;
            // The task can finish after the fragment is detached; getString and the views would
            // then fail, so nothing runs.
            if (isAdded()) {
                // A null result (the fetch threw), a false success flag or missing data all fall
                // to the empty view below.
                if (result != null && result.success && result.data != null) {
                    // The default DecimalFormat groups digits for the default locale, e.g. 1234567
                    // becomes "1,234,567" in an English locale.
                    DecimalFormat myFormatter = new DecimalFormat();
                    List<LabelValuePair> lst = new ArrayList<LabelValuePair>();
                    // Each count is optional and gets a row only when present, always in the order
                    // threads, posts, members, active, online, guests.
                    if (result.data.totalThreads != null) {
                        LabelValuePair s = new LabelValuePair();
                        s.label = getString(R.string.total_threads);
                        s.value = myFormatter.format(result.data.totalThreads);
                        lst.add(s);
                    }
                    if (result.data.totalPosts != null) {
                        LabelValuePair s = new LabelValuePair();
                        s.label = getString(R.string.total_posts);
                        s.value = myFormatter.format(result.data.totalPosts);
                        lst.add(s);
                    }
                    if (result.data.totalMembers != null) {
                        LabelValuePair s = new LabelValuePair();
                        s.label = getString(R.string.total_members);
                        s.value = myFormatter.format(result.data.totalMembers);
                        lst.add(s);
                    }
                    if (result.data.activeMembers != null) {
                        LabelValuePair s = new LabelValuePair();
                        s.label = getString(R.string.active_members);
                        s.value = myFormatter.format(result.data.activeMembers);
                        lst.add(s);
                    }
                    if (result.data.totalOnline != null) {
                        LabelValuePair s = new LabelValuePair();
                        s.label = getString(R.string.total_online);
                        s.value = myFormatter.format(result.data.totalOnline);
                        lst.add(s);
                    }
                    if (result.data.guestOnline != null) {
                        LabelValuePair s = new LabelValuePair();
                        s.label = getString(R.string.guest_online);
                        s.value = myFormatter.format(result.data.guestOnline);
                        lst.add(s);
                    }


                    // A successful result whose six counts are all null still shows the empty
                    // view.
                    if (lst.size() > 0) {
                        StatisticsCard card = new StatisticsCard(appContext);
                        card.statistics = lst;
                        // let the card build its contents before it is shown
                        card.init();

                        // The first load attaches the card; later refreshes replace the card that
                        // is already shown.
                        if (cardView.getCard() == null) {
                            cardView.setCard(card);
                        } else {
                            cardView.replaceCard(card);
                        }
                        cardView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    } else {
                        cardView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                } else {
                    cardView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);

                    // A toast appears only when the server sent a non-empty message.
                    if (result != null && result.message != null && result.message.length() > 0) {
                        Toast.makeText(getActivity(), result.message, Toast.LENGTH_LONG)
                                .show();
                    }
                }

                // The progress bar fades out on success and on failure alike.
                try {
                    // The view can be gone while the fragment is still added, so it is checked
                    // before lookup.
                    if (getView() != null) {
                        ProgressBar progressBar = (ProgressBar) getView().findViewById(
                                R.id.progress);
                        Animation animation = AnimationUtils.loadAnimation(
                                getActivity(), R.anim.fade_out_fast);
                        animation.setAnimationListener(new HideProgressListener(progressBar));
                        progressBar.startAnimation(animation);
                    }
                } catch (Exception ex) {
                    ExceptionLogger.log(ex);
                }
            }
        }

        @Override
        protected final Object doInBackground() {
            return fetchStatistics();
        }

        /**
         * Runs on the background thread; any exception is logged and yields null, which
         * onPostExecute treats as a failure.
         */
        private ApiResult<ForumStatistics> fetchStatistics() {
            ApiResult<ForumStatistics> result = null;
            try {
                // load the module details first if they are missing
                if (moduleData.details == null) appContext.forumManager.loadDetails(moduleId);
                // The statistics request is made only after the details step, whether or not that
                // step had to run.
                result = appContext.forumManager.getStatistics(moduleId);
            } catch (Exception ex) {
                ExceptionLogger.log(ex);
            }
            return result;
        }

        @Override
        protected final void onPreExecute() {
            // If the view is missing, the exception is caught and logged, and the load still goes
            // ahead without a visible bar.
            try {
                ProgressBar progressBar = (ProgressBar) getView().findViewById(
                        R.id.progress);
                progressBar.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                ExceptionLogger.log(ex);
            }
        }
    }

    /**
     * statistics must be assigned before init(), because initChildren iterates it and a null list
     * would throw.
     */
    public final class StatisticsCard extends CardWithList {
        List<LabelValuePair> statistics;
        private List<ListObject> rows;

        public StatisticsCard(Context context) {
            super(context);
        }

        @Override
        protected final List<ListObject> initChildren() {
            // Rows are rebuilt on every call, one per pair in list order, all with the same list
            // icon.
            rows = new ArrayList<ListObject>();
            for (LabelValuePair s : statistics) {
                StatisticsRow row = new StatisticsRow(this);
                row.label = s.label;
                row.value = s.value;
                row.iconRes = R.drawable.ic_view_list_grey600_18dp;

                rows.add(row);
            }
            return rows;
        }

        @Override
        protected final CardHeader initCardHeader() {
            StatisticsHeaderCard header = new StatisticsHeaderCard(context);
            header.title = getString(R.string.statistics);
            return header;
        }


        @Override
        public final int getChildLayoutId() {
            // The same exact "DARK" test as onCreateView selects the row layout, so rows match the
            // fragment's theme.
            return (appContext.configManager.config.PrimaryBgColor.equals("DARK")) ? R.layout.forum_statistics_cardwithlist_item_dark
                    : R.layout.forum_statistics_cardwithlist_item_light;
        }

        @Override
        protected final void initCard() {
            // The card's own progress bar is turned off; the fragment's progress bar covers
            // loading instead.
            setUseProgressBar(false);
        }

        @Override
        public final View setupChildView(ListObject object, View convertView) {
            TextView label = (TextView) convertView
                    .findViewById(R.id.row_label);
            TextView value = (TextView) convertView
                    .findViewById(R.id.row_value);
            ImageView icon = (ImageView) convertView
                    .findViewById(R.id.icon);

            StatisticsRow row = (StatisticsRow) object;
            label.setText(row.label);

            // Values longer than 20 characters show their first 19 plus "...", so a 25-character
            // value displays as 22 characters; a 20-character value shows whole.
            if (row.value.length() > 20) {
                value.setText(row.value.substring(0, 19) + "...");
            } else {
                value.setText(row.value);
            }

            icon.setImageResource(row.iconRes);
            // Every row icon gets the same fixed tint, with alpha 200 of 255, whatever the theme.
            icon.setColorFilter(Color.argb(200, 60, 178, 239));
            return convertView;
        }

        public final class StatisticsHeaderCard extends CardHeader {
            public String iconUrl;

            public StatisticsHeaderCard(Context context) {
                super(context, R.layout.forum_statistics_cardwithlist_header_info);
            }

            /**
             * A null or empty iconUrl hides the header icon; otherwise Fresco loads the parsed
             * URI, and parse or build errors are logged.
             */
            @Override
            public final void setupInnerViewElements(View view) {
                // Returns early on a null view so that none of the lookups below dereference it.
                if (view == null) return;

                SimpleDraweeView ico = (SimpleDraweeView) view.findViewById(
                        R.id.card_header_ico);
                if (ico != null) {
                    if (TextUtils.isEmpty(iconUrl)) {

                        ico.setVisibility(View.GONE);
                    } else {
                        try {
                            Uri uri = Uri.parse(iconUrl);
                            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri).build();
                            // Passing the old controller lets Fresco reuse it when the header is
                            // bound again; animated images do not start on their own.
                            DraweeController cont = Fresco.newDraweeControllerBuilder().setImageRequest(request).setAutoPlayAnimations(false).setOldController(ico.getController()).build();
                            ico.setController(cont);
                        } catch (Exception ex) {
                            ExceptionLogger.log(ex);
                        }
                    }
                }

                TextView titleView = (TextView) view.findViewById(
                        R.id.card_header_title);
                if (titleView != null) {
                    titleView.setText(title);
                    // The title colour follows the same theme test as the layouts, using the
                    // theme's title colour resource.
                    if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {

                        titleView.setTextColor(appContext.getResources().getColor(
                                R.color.theme_dark_title));
                    } else {
                        titleView.setTextColor(appContext.getResources().getColor(
                                R.color.theme_light_title));
                    }
                }
            }
        }

        public final class StatisticsRow extends DefaultListObject {
            public String label;
            public String value;
            public int iconRes;

            public StatisticsRow(Card parentCard) {
                super(parentCard);

                // Tapping a row shows its full value in a toast, which reveals any text the row
                // cut to 19 characters.
                setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public final void onItemClick(ListObject object) {
                        StatisticsRow row = (StatisticsRow) object;

                        Toast.makeText(appContext, row.value, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }
}
