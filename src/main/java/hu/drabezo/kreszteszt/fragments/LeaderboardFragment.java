/*
 * Shows a two-page leaderboard, motor on page 0 and car on page 1, in a ViewPager kept in step
 * with a DashboardPagerView. setupPager picks the starting page, builds both child fragments and
 * links the two views: a step chosen on the pager view moves the ViewPager through stepChanged,
 * and a swipe updates the pager view through onPageSelected. When scrolling settles, the page now
 * shown is asked to reload.
 */
package hu.drabezo.kreszteszt.fragments;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import hu.drabezo.kreszteszt.R;
import hu.drabezo.kreszteszt.adapters.LeaderboardPagerAdapter;
import hu.drabezo.kreszteszt.controller.DashboardPagerController;
import hu.drabezo.kreszteszt.controller.SettingsSharedPreferences;
import hu.drabezo.kreszteszt.fragments.leaderboard.BaseLeaderboardFragment;
import hu.drabezo.kreszteszt.fragments.leaderboard.CarLeaderboardFragment;
import hu.drabezo.kreszteszt.fragments.leaderboard.MotorLeaderboardFragment;
import hu.drabezo.kreszteszt.model.Question;
import hu.drabezo.kreszteszt.utils.Constants;
import hu.drabezo.kreszteszt.views.dashboard.pager.DashboardPagerView;

import java.util.ArrayList;
import java.util.List;

public class LeaderboardFragment extends BaseFragment implements DashboardPagerController, ViewPager.OnPageChangeListener {

    private static final String TAG = "LeaderboardFragment";
    private ViewPager viewPager;
    private DashboardPagerView dashboardPagerView;
    /**
     * Holds the pages in adapter order, so a ViewPager position indexes straight into it.
     */
    private List<Fragment> fragmentList;
    private PagerAdapter pagerAdapter;

    @Override
    protected int getLayout() {
        return R.layout.fragment_leaderboard;
    }

    @Override
    protected void findViews(View v) {
        viewPager = v.findViewById(R.id.viewPager);
        dashboardPagerView = v.findViewById(R.id.dashboard_pager);
    }

    @Override
    protected void initViews() {
        navigationItemController.changeActiveMenuItem(Constants.MENU_POSITION_LEADERBOARD);
        setupPager();
    }

    private void setupPager() {
        // The saved dashboard type is only a default; a "leaderboardType" argument replaces it,
        // and without arguments BIKE becomes AUTO because there is no bicycle page.
        Question.TYPE leaderboardType = SettingsSharedPreferences.getDashboardSelectedType(getActivity());
        if (getArguments() != null) {
            leaderboardType = (Question.TYPE) getArguments().getSerializable("leaderboardType");
        } else {
            if (leaderboardType == Question.TYPE.BIKE) {
                leaderboardType = Question.TYPE.AUTO;
            }
        }

        // Any type but MOTOR, including AUTO, opens the car page at index 1.
        int currentPageIndex = leaderboardType == Question.TYPE.MOTOR ? 0 : 1;
        fragmentList = new ArrayList<>();
        // Each page gets true only when it matches the chosen type, so at most one of the two is
        // flagged.
        fragmentList.add(new MotorLeaderboardFragment(leaderboardType == Question.TYPE.MOTOR));
        fragmentList.add(new CarLeaderboardFragment(leaderboardType == Question.TYPE.AUTO));
        pagerAdapter = new LeaderboardPagerAdapter(getChildFragmentManager(), fragmentList);
        viewPager.setAdapter(pagerAdapter);
        // The listeners are attached only after this first move, so onPageSelected does not run
        // for it and the pager view is set by hand on the next line.
        viewPager.setCurrentItem(currentPageIndex);
        dashboardPagerView.changeStep(currentPageIndex);
        viewPager.addOnPageChangeListener(this);
        dashboardPagerView.setController(this);
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public void stepChanged(int step) {
        viewPager.setCurrentItem(step);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        dashboardPagerView.changeStep(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Reloading only on SCROLL_STATE_IDLE waits until a swipe or a programmatic move has fully
        // settled.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            BaseLeaderboardFragment leaderboardFragment = (BaseLeaderboardFragment) fragmentList.get(viewPager.getCurrentItem());
            if (leaderboardFragment != null) {
                leaderboardFragment.reload();
            }
        }
    }
}
