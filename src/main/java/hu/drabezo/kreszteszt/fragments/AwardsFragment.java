/*
 * Awards screen that pages between a motor page (position 0) and a car page (position 1). The
 * ViewPager and DashboardPagerView are kept in step both ways: page swipes move the indicator, and
 * indicator taps move the pager. The starting page comes from the "leaderboardType" argument or
 * the saved dashboard type. Whenever scrolling settles, the visible page reloads.
 */
package hu.drabezo.kreszteszt.fragments;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import hu.drabezo.kreszteszt.R;
import hu.drabezo.kreszteszt.adapters.AwardsPagerAdapter;
import hu.drabezo.kreszteszt.controller.DashboardPagerController;
import hu.drabezo.kreszteszt.controller.SettingsSharedPreferences;
import hu.drabezo.kreszteszt.fragments.awards.BaseAwardsFragment;
import hu.drabezo.kreszteszt.fragments.awards.CarAwardsFragment;
import hu.drabezo.kreszteszt.fragments.awards.MotorAwardsFragment;
import hu.drabezo.kreszteszt.model.Question;
import hu.drabezo.kreszteszt.utils.Constants;
import hu.drabezo.kreszteszt.views.dashboard.pager.DashboardPagerView;

import java.util.ArrayList;
import java.util.List;

public class AwardsFragment extends BaseFragment implements DashboardPagerController, ViewPager.OnPageChangeListener {
    private static final String TAG = "AwardsFragment";
    private ViewPager viewPager;
    private DashboardPagerView dashboardPagerView;
    private PagerAdapter pagerAdapter;
    private List<Fragment> fragmentList;

    @Override
    protected int getLayout() {
        return R.layout.fragment_awards;
    }

    @Override
    protected void findViews(View view) {
        viewPager = view.findViewById(R.id.viewPager);
        dashboardPagerView = view.findViewById(R.id.dashboard_pager);
    }

    @Override
    protected void initViews() {
        navigationItemController.changeActiveMenuItem(Constants.MENU_POSITION_AWARDS);
        setupPager();
    }

    private void setupPager() {
        Question.TYPE type = SettingsSharedPreferences.getDashboardSelectedType(getActivity());

        // An argument type is used as given. Only the saved type falls back from BIKE to AUTO,
        // because there is no bike page.
        if (getArguments() != null) {
            type = (Question.TYPE) getArguments().getSerializable("leaderboardType");
        } else {
            if (type == Question.TYPE.BIKE) {
                type = Question.TYPE.AUTO;
            }
        }

        // MOTOR maps to 0 and any other type maps to 1. For example, AUTO, or BIKE passed in
        // arguments, opens the car page.
        int currentPosition = type == Question.TYPE.MOTOR ? 0 : 1;

        fragmentList = new ArrayList<>();
        // Only the page matching the type gets true. The list order must match the position
        // mapping above.
        fragmentList.add(new MotorAwardsFragment(type == Question.TYPE.MOTOR));
        fragmentList.add(new CarAwardsFragment(type == Question.TYPE.AUTO));

        pagerAdapter = new AwardsPagerAdapter(getChildFragmentManager(), fragmentList);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentPosition);

        // The listener is added only after setCurrentItem, so it is not notified of the initial
        // page. That is why the indicator is set here explicitly.
        dashboardPagerView.changeStep(currentPosition);
        viewPager.addOnPageChangeListener(this);
        dashboardPagerView.setController(this);
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public void stepChanged(int step) {
        // Changing the page makes ViewPager fire onPageSelected, which in turn moves the
        // indicator.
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
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            // Every list entry must be a BaseAwardsFragment, or this cast throws.
            BaseAwardsFragment currentFragment = (BaseAwardsFragment) fragmentList.get(viewPager.getCurrentItem());
            if (currentFragment != null) {
                currentFragment.reload();
            }
        }
    }


}
