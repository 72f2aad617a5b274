/*
 * Shows one vehicle type's leaderboard as one of three screens (empty, error or table), with a
 * progress bar while loading. reload starts a LoadLeaderboardAsyncTask on the shared thread pool,
 * passing this fragment as its LoadLeaderboardController. Of the controller callbacks, start shows
 * the bar and hides all three screens. finish hides the bar and chooses a screen from the
 * response. The loadContent flag decides whether initViews loads at once or waits for an outside
 * call to reload. Subclasses supply only the type.
 */
package hu.drabezo.kreszteszt.fragments.leaderboard;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import hu.drabezo.kreszteszt.R;
import hu.drabezo.kreszteszt.adapters.LeaderboardAdapter;
import hu.drabezo.kreszteszt.asynctasks.LoadLeaderboardAsyncTask;
import hu.drabezo.kreszteszt.controller.LoadLeaderboardController;
import hu.drabezo.kreszteszt.controller.SettingsSharedPreferences;
import hu.drabezo.kreszteszt.fragments.BaseFragment;
import hu.drabezo.kreszteszt.fragments.HomeFragment;
import hu.drabezo.kreszteszt.model.Question;
import hu.drabezo.kreszteszt.model.UserSession;
import hu.drabezo.kreszteszt.model.leaderboard.LeaderboardItem;
import hu.drabezo.kreszteszt.model.leaderboard.LeaderboardResponse;
import hu.drabezo.kreszteszt.views.banner.BannerView;

import java.util.List;

public abstract class BaseLeaderboardFragment extends BaseFragment implements LoadLeaderboardController {

    /**
     * When true, initViews calls reload itself; when false, nothing loads until reload is called
     * from outside.
     */
    private boolean loadContent;

    /**
     * showTable, showErrorScreen and showEmptyScreen each make exactly one of these visible and
     * hide the other two; showProgressbar hides all three.
     */
    private View emptyScreen;
    private View errorScreen;
    private View contentScreen;

    private LinearLayout backToHomeButton;
    private LinearLayout backToHomeButtonError;

    private ImageView emptyIcon;

    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private BannerView bannerView;

    /**
     * The flag is only stored here and is read later by initViews.
     */
    public BaseLeaderboardFragment(boolean loadContent) {
        this.loadContent = loadContent;
    }

    @Override
    protected void initViews() {

        // setupIcon writes to emptyIcon, so findViews must already have run.
        setupIcon();

        // The empty screen and the error screen each have their own button back to HomeFragment.
        backToHomeButton.setOnClickListener(v -> fragmentChanger.replaceFragment(new HomeFragment()));
        backToHomeButtonError.setOnClickListener(v -> fragmentChanger.replaceFragment(new HomeFragment()));

        // The banner is hidden from the start once a close has been recorded; otherwise, closing
        // it calls leaderboardBannerClosed so that later openings hide it.
        if (SettingsSharedPreferences.isLeaderboardClosedBefore(getActivity())) {
            bannerView.setVisibility(View.GONE);
        } else {
            bannerView.setVisibility(View.VISIBLE);
            bannerView.setOnCloseListener(() -> {
                SettingsSharedPreferences.leaderboardBannerClosed(getActivity());
            });
        }

        if (loadContent) {
            reload();
        }
    }

    @Override
    protected void findViews(View view) {
        emptyScreen = view.findViewById(R.id.emptyScreen);
        errorScreen = view.findViewById(R.id.errorScreen);
        contentScreen = view.findViewById(R.id.contentScreen);

        backToHomeButton = view.findViewById(R.id.backToHomeButton);
        backToHomeButtonError = view.findViewById(R.id.backToHomeButtonError);

        emptyIcon = view.findViewById(R.id.ivEmptyIcon);

        progressBar = view.findViewById(R.id.progressBar);
        recyclerView = view.findViewById(R.id.recycler_view);

        bannerView = view.findViewById(R.id.banner);
    }

    private void setupIcon() {

        // Only MOTOR and AUTO set an icon here; for any other type the view keeps the background
        // from the layout.
        switch (getType()) {
            case MOTOR:
                emptyIcon.setBackgroundResource(R.drawable.empty_leaderboard_motor);
                break;
            case AUTO:
                emptyIcon.setBackgroundResource(R.drawable.empty_leaderboard_car);
                break;
        }
    }

    /**
     * Used by start, so content or an error left over from an earlier load disappears while the
     * new one runs.
     */
    private void showProgressbar() {

        progressBar.setVisibility(View.VISIBLE);

        emptyScreen.setVisibility(View.GONE);
        errorScreen.setVisibility(View.GONE);
        contentScreen.setVisibility(View.GONE);
    }

    private void hideProgressbar() {

        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void start() {

        showProgressbar();
    }

    @Override
    public void finish(LeaderboardResponse leaderboardResponse) {

        // The bar is hidden first, so it goes away on every path, the error path included.
        hideProgressbar();

        // A null response counts as a failed load.
        if (leaderboardResponse == null) {
            showErrorScreen();
            return;
        }

        // A null result list and an empty one both lead to the empty screen.
        if (leaderboardResponse.getResults() == null || leaderboardResponse.getResults().size() == 0) {
            showEmptyScreen();
        } else {
            showTable(leaderboardResponse.getResults());
        }
    }

    private void showTable(List<LeaderboardItem> leaderboardItems) {

        errorScreen.setVisibility(View.GONE);
        emptyScreen.setVisibility(View.GONE);
        contentScreen.setVisibility(View.VISIBLE);

        setupListView(leaderboardItems);
    }

    private void showErrorScreen() {

        errorScreen.setVisibility(View.VISIBLE);

        emptyScreen.setVisibility(View.GONE);
        contentScreen.setVisibility(View.GONE);
    }

    private void showEmptyScreen() {

        emptyScreen.setVisibility(View.VISIBLE);

        errorScreen.setVisibility(View.GONE);
        contentScreen.setVisibility(View.GONE);
    }


    /**
     * Public so that a holder can start the load when loadContent was false; each call runs a new
     * task for getType() on the shared thread pool.
     */
    public void reload() {

        new LoadLeaderboardAsyncTask(this, getType()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void setupListView(List<LeaderboardItem> leaderboardItems) {
        recyclerView.setVisibility(View.VISIBLE);
        // The layout manager and adapter are replaced on every successful load, so a reload builds
        // the list from scratch.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        LeaderboardAdapter adapter = new LeaderboardAdapter(getActivity(), leaderboardItems);
        recyclerView.setAdapter(adapter);
        // Scrolls to the current user's row; for example, if the user is at index 7, the list
        // scrolls to row 8, as the header row comes first.
        recyclerView.smoothScrollToPosition(scrollToPosition(leaderboardItems));
    }

    /**
     * Position of the current user's row in the list, below the header row, or 0 if not found.
     */
    private int scrollToPosition(List<LeaderboardItem> leaderboardItems) {

        // Compares each item's user ID with the session's, so every item needs a non-null user ID.
        // The first match wins, and an empty list returns 0 at once.
        for (int i = 0; i < leaderboardItems.size(); i++) {

            if (leaderboardItems.get(i).getUserId().equals(UserSession.getInstance().getUserID())) {
                return i + 1;
            }
        }

        return 0;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_leaderboard_base;
    }

    /**
     * Picks the empty-screen icon and the type passed to LoadLeaderboardAsyncTask.
     */
    protected abstract Question.TYPE getType();
}
