/*
 * Base for the awards list pages of one quiz type, which each subclass gives through getType.
 * initViews sets the empty-state icon, the back-to-home buttons and the banner, and loads the data
 * right away if loadContent is set. reload starts LoadAwardsAsyncTask with this fragment as its
 * controller. start then shows only the spinner, and finish picks the error, empty or content
 * panel. The content panel fills the RecyclerView and scrolls it to the current user's row.
 */
package hu.drabezo.kreszteszt.fragments.awards;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import hu.drabezo.kreszteszt.R;
import hu.drabezo.kreszteszt.adapters.AwardsAdapter;
import hu.drabezo.kreszteszt.asynctasks.LoadAwardsAsyncTask;
import hu.drabezo.kreszteszt.controller.LoadAwardsController;
import hu.drabezo.kreszteszt.controller.SettingsSharedPreferences;
import hu.drabezo.kreszteszt.fragments.BaseFragment;
import hu.drabezo.kreszteszt.fragments.HomeFragment;
import hu.drabezo.kreszteszt.model.Question;
import hu.drabezo.kreszteszt.model.UserSession;
import hu.drabezo.kreszteszt.model.awards.AwardsItem;
import hu.drabezo.kreszteszt.model.awards.AwardsResponse;
import hu.drabezo.kreszteszt.views.banner.BannerView;

import java.util.List;

public abstract class BaseAwardsFragment extends BaseFragment implements LoadAwardsController {

    private ProgressBar progressBar;
    private ImageView emptyIcon;
    private View emptyScreen, errorScreen, contentScreen;
    private LinearLayout backToHomeButton, backToHomeButtonError;
    private RecyclerView recyclerView;
    private BannerView bannerView;

    /**
     * When loadContent is false, initViews loads nothing and a caller must call reload to fill the
     * page.
     */
    public BaseAwardsFragment(boolean loadContent) {
        this.loadContent = loadContent;
    }

    private boolean loadContent;

    protected abstract Question.TYPE getType();

    @Override
    protected int getLayout() {
        return R.layout.fragment_awards_base;
    }

    @Override
    protected void initViews() {
        setupIcon();

        // Both the empty and the error panel lead back by replacing this page with a new
        // HomeFragment.
        backToHomeButton.setOnClickListener(view -> fragmentChanger.replaceFragment(new HomeFragment()));
        backToHomeButtonError.setOnClickListener(view -> fragmentChanger.replaceFragment(new HomeFragment()));

        // Once the user has closed the banner, the stored flag keeps it hidden on every later
        // opening. Closing it records that flag.
        if (SettingsSharedPreferences.isAwardsClosedBefore(getActivity())) {
            bannerView.setVisibility(View.GONE);
        } else {
            bannerView.setVisibility(View.VISIBLE);
            bannerView.setOnCloseListener(() -> SettingsSharedPreferences.awardsBannerClosed(getActivity()));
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
        // Only MOTOR and AUTO set an icon; any other type keeps the layout's default background.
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
     * All three panels are hidden, so only the spinner shows while the task runs.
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
    public void finish(AwardsResponse awardsResponse) {
        hideProgressbar();

        // A null response is treated as a failed load and shows the error panel. A response with
        // null or empty results shows the empty panel instead.
        if (awardsResponse == null) {
            showErrorScreen();
        } else {
            if (awardsResponse.getResults() == null || awardsResponse.getResults().size() == 0) {
                showEmptyScreen();
            } else {
                showTable(awardsResponse.getResults());
            }
        }
    }

    private void showTable(List<AwardsItem> results) {
        errorScreen.setVisibility(View.GONE);
        emptyScreen.setVisibility(View.GONE);
        contentScreen.setVisibility(View.VISIBLE);

        setupListView(results);
    }

    private void showErrorScreen() {
        errorScreen.setVisibility(View.VISIBLE);
        emptyScreen.setVisibility(View.GONE);
        contentScreen.setVisibility(View.GONE);
    }

    private void showEmptyScreen() {
        errorScreen.setVisibility(View.GONE);
        emptyScreen.setVisibility(View.VISIBLE);
        contentScreen.setVisibility(View.GONE);
    }

    public void reload() {
        // Each call starts a new task, and its progress comes back to this fragment through start
        // and finish.
        LoadAwardsAsyncTask task = new LoadAwardsAsyncTask(this, getType());
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void setupListView(List<AwardsItem> result) {
        recyclerView.setVisibility(View.VISIBLE);
        // A new layout manager and adapter are set each time results arrive, replacing any earlier
        // list.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        AwardsAdapter adapter = new AwardsAdapter(getActivity(), result);
        recyclerView.setAdapter(adapter);
        recyclerView.smoothScrollToPosition(scrollToPosition(result));
    }

    /**
     * Returns the row of the current user, below the header row, or 0 if the user is not in the
     * list. An item with a null user id throws NullPointerException.
     */
    private int scrollToPosition(List<AwardsItem> result) {
        // The first match wins. If the user is the third item (index 2), position 3 is returned,
        // and an empty list gives 0.
        for (int i = 0; i < result.size(); i++) {
            if (result.get(i).getUserId().equals(UserSession.getInstance().getUserID())) {
                return i + 1;
            }
        }
        return 0;
    }
}
