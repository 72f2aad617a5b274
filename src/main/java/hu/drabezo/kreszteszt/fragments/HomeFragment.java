/*
 * Home dashboard with a three-page ViewPager: bike at 0, motor at 1 and auto at 2. Each page gets
 * the activity as its QuizTypeSelectListener. The chosen page is saved through
 * SettingsSharedPreferences both on swipes and on indicator taps, and it is restored when the
 * views are built. The banner stays hidden once its close flag is saved. While the sign-in dialog
 * is open, the indicator is disabled. The "exam" setting is read into isExam.
 */
package hu.drabezo.kreszteszt.fragments;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import hu.drabezo.kreszteszt.R;
import hu.drabezo.kreszteszt.adapters.DashboardPagerAdapter;
import hu.drabezo.kreszteszt.controller.DashboardPagerController;
import hu.drabezo.kreszteszt.controller.QuizTypeSelectListener;
import hu.drabezo.kreszteszt.controller.SettingsSharedPreferences;
import hu.drabezo.kreszteszt.fragments.dashboard.DashboardAutoFragment;
import hu.drabezo.kreszteszt.fragments.dashboard.DashboardBikeFragment;
import hu.drabezo.kreszteszt.fragments.dashboard.DashboardMotorFragment;
import hu.drabezo.kreszteszt.interfaces.GoogleSignInController;
import hu.drabezo.kreszteszt.interfaces.SignInDialogController;
import hu.drabezo.kreszteszt.model.Question;
import hu.drabezo.kreszteszt.utils.Constants;
import hu.drabezo.kreszteszt.views.banner.BannerView;
import hu.drabezo.kreszteszt.views.dashboard.pager.DashboardPagerView;
import hu.drabezo.kreszteszt.views.signin.SignInDialogView;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment implements DashboardPagerController, ViewPager.OnPageChangeListener, SignInDialogController {

    private static final String TAG = "HomeFragment";
    private ViewPager quizTypeViewPager;
    private DashboardPagerView dashboardPagerView;
    private PagerAdapter pagerAdapter;
    private BannerView banner;
    private boolean isExam;
    private GoogleSignInController controller;
    private SignInDialogView signInDialogView;

    @Override
    protected int getLayout() {
        return R.layout.fragment_home;
    }

    @Override
    protected void findViews(View v) {
        quizTypeViewPager = v.findViewById(R.id.quizTypeViewPager);
        dashboardPagerView = v.findViewById(R.id.dashboard_pager);
        banner = v.findViewById(R.id.banner);
        signInDialogView = v.findViewById(R.id.signInDialogView);
    }

    @Override
    protected void initViews() {
        controller = (GoogleSignInController) getActivity();
        List<Fragment> list = new ArrayList<>();

        // This order fixes the position mapping. saveSelectedType and getSelectedTypePosition must
        // stay consistent with it.
        list.add(new DashboardBikeFragment((QuizTypeSelectListener) getActivity()));
        list.add(new DashboardMotorFragment((QuizTypeSelectListener) getActivity()));
        list.add(new DashboardAutoFragment((QuizTypeSelectListener) getActivity()));

        pagerAdapter = new DashboardPagerAdapter(getChildFragmentManager(), list);
        quizTypeViewPager.setAdapter(pagerAdapter);
        // The listener is attached before the saved page is restored. A move away from page 0
        // therefore goes through onPageSelected, which updates the indicator and saves the type
        // again.
        quizTypeViewPager.addOnPageChangeListener(this);

        quizTypeViewPager.setCurrentItem(getSelectedTypePosition());

        dashboardPagerView.setController(this);
        // false is passed as the value to use when the setting is missing.
        isExam = SettingsSharedPreferences.isChecked(getActivity(), "exam", false);
        navigationItemController.changeActiveMenuItem(Constants.MENU_POSITION_HOME);

        // Closing the banner stores a flag, and the check below hides the banner on later
        // creations.
        banner.setOnCloseListener(() -> SettingsSharedPreferences.saveBannerClosed(getActivity()));

        if (SettingsSharedPreferences.isBannerClosed(getContext())) {
            banner.setVisibility(View.GONE);
        } else {
            banner.setVisibility(View.VISIBLE);
        }

        signInDialogView.setController(this);
    }

    public boolean isExam() {
        return isExam;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    /**
     * @param step switch pager to tab with this step
     */
    @Override
    public void stepChanged(int step) {
        // The type is saved before the page changes. If the page actually changes, onPageSelected
        // saves the same type again.
        saveSelectedType(step);
        quizTypeViewPager.setCurrentItem(step);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        saveSelectedType(position);
        dashboardPagerView.changeStep(position);
    }

    private void saveSelectedType(int position) {
        Question.TYPE type;
        // Position to type: 1 gives MOTOR and 2 gives AUTO. 0, or any other value, gives BIKE.
        switch (position) {
            case 1:
                type = Question.TYPE.MOTOR;
                break;
            case 2:
                type = Question.TYPE.AUTO;
                break;
            default:
                type = Question.TYPE.BIKE;
                break;
        }
        SettingsSharedPreferences.saveDashboardSelectedType(getContext(), type);

    }

    private int getSelectedTypePosition() {
        Question.TYPE selectedType = SettingsSharedPreferences.getDashboardSelectedType(getContext());
        // This is the inverse of saveSelectedType. BIKE and any unlisted type open page 0.
        switch (selectedType) {
            case MOTOR:
                return 1;
            case AUTO:
                return 2;
            case BIKE:
            default:
                return 0;
        }
    }

    public void disablePager() {
        dashboardPagerView.disable();
    }

    public void enablePager() {
        dashboardPagerView.enable();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void changeDialogState(boolean isOpened) {
        // Locking the indicator while the dialog is open stops the page from changing behind it.
        if (isOpened) {
            disablePager();
        } else {
            enablePager();
        }
    }

    @Override
    public void startSignIn() {
        // The dialog is hidden before the activity's sign-in flow starts.
        signInDialogView.hide();
        controller.startSignIn();
    }

    public void showSignInDialog() {
        signInDialogView.show();
    }


}
