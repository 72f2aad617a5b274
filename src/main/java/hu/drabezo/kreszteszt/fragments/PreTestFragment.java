/*
 * Prepares a test before it starts: the question type from the arguments picks the title,
 * background and whether a category picker is shown, an exam/practice switch is restored from and
 * saved to settings, and for motor and car a badge shows the time left on the user's matching
 * subscription that expires last. Sliding the start control hands the type, the switch state and
 * the selected category to the host activity, which must implement TestRunner. The host must also
 * implement CategoryDialogGetter, whose dialog is cleared before this view attaches to it.
 */
package hu.drabezo.kreszteszt.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.ncorti.slidetoact.SlideToActView;

import hu.drabezo.kreszteszt.R;
import hu.drabezo.kreszteszt.controller.ActionBarType;
import hu.drabezo.kreszteszt.controller.SettingsSharedPreferences;
import hu.drabezo.kreszteszt.interfaces.TestRunner;
import hu.drabezo.kreszteszt.model.Question;
import hu.drabezo.kreszteszt.model.subscription.SubscriptionContainer;
import hu.drabezo.kreszteszt.model.subscription.SubscriptionItem;
import hu.drabezo.kreszteszt.utils.DateDifference;
import hu.drabezo.kreszteszt.views.categoryselect.CategoryDialogGetter;
import hu.drabezo.kreszteszt.views.categoryselect.CategorySelectController;
import hu.drabezo.kreszteszt.views.categoryselect.CategorySelectDialogView;
import hu.drabezo.kreszteszt.views.categoryselect.CategorySelectDisplayView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Feladat összeállítására szolgáló fragment
 */
public class PreTestFragment extends BaseFragment {
    /**
     * Argument key under which initViews reads the Question.TYPE.
     */
    public static final String EXTRA_TYPE = "title";
    private SlideToActView slideButtonToStart;
    private SwitchCompat examSwitch;
    private TextView tvDescription;
    private TextView tvDay;
    private TextView tvUnit;
    private RelativeLayout rlSubscriptionDayTriangle;
    private RelativeLayout switchLayout;
    private ImageView ivBackground;
    private ImageView switchIcon;
    private CategorySelectDisplayView categoryDisplaySelect;
    private TextView tvTitle;
    private TestRunner testRunner;
    private Question.TYPE type;
    /**
     * Set from the type in initViews and returned by getTitleResID; stays 0 when there are no
     * arguments.
     */
    private int titleResID;

    @Override
    protected int getLayout() {
        return R.layout.fragment_pre_test;
    }

    @Override
    protected void findViews(View v) {
        slideButtonToStart = v.findViewById(R.id.slideButtonToStart);
        examSwitch = v.findViewById(R.id.examSwitch);
        ivBackground = v.findViewById(R.id.ivBackground);
        switchLayout = v.findViewById(R.id.switchLayout);
        switchIcon = v.findViewById(R.id.ivSwitchIcon);
        tvDescription = v.findViewById(R.id.tvDescription);
        rlSubscriptionDayTriangle = v.findViewById(R.id.rlSubscriptionDayTriangle);
        tvDay = v.findViewById(R.id.tvDay);
        tvUnit = v.findViewById(R.id.tvUnit);
        categoryDisplaySelect = v.findViewById(R.id.categorySelectDisplay);
        tvTitle = v.findViewById(R.id.tvTitle);
    }

    @Override
    protected void initViews() {
        testRunner = (TestRunner) getActivity();
        // The switch and the category are read when the slide completes, not when the listener is
        // set, so later changes are picked up.
        slideButtonToStart.setOnSlideCompleteListener((view) -> {
            boolean isExamChecked = examSwitch.isChecked();
            testRunner.startTest(type, isExamChecked, categoryDisplaySelect.getSelectedCategory());
        });
        // Exam mode defaults to off when the "exam" setting was never saved.
        boolean isExamMode = SettingsSharedPreferences.isChecked(getActivity(), "exam", false);
        tvDescription.setText(isExamMode ? R.string.pre_test_exam_mode_desc : R.string.pre_test_exam_practice_desc);
        initExamSwitch(isExamMode);
        CategorySelectDialogView categoryDialog = ((CategoryDialogGetter) getActivity()).getCategoryDialog();
        // The dialog is owned by the activity, not by this fragment, so it is cleared before being
        // handed to the display view.
        categoryDialog.clear();
        categoryDisplaySelect.setDialogView(categoryDialog);
        categoryDisplaySelect.setController(newCategoryController());

        Bundle args = getArguments();
        if (args != null) {
            type = (Question.TYPE) args.getSerializable(EXTRA_TYPE);
            // Only BIKE hides the category picker and shows the plain title instead; MOTOR and
            // AUTO differ just in title and background.
            switch (type) {
                case BIKE:
                    titleResID = R.string.bicycle;
                    ivBackground.setImageResource(R.drawable.pre_test_background_bike);
                    categoryDisplaySelect.setVisibility(View.GONE);
                    tvTitle.setVisibility(View.VISIBLE);
                    break;
                case MOTOR:
                    titleResID = R.string.motor;
                    ivBackground.setImageResource(R.drawable.pre_test_background_motor);
                    categoryDisplaySelect.setVisibility(View.VISIBLE);
                    tvTitle.setVisibility(View.GONE);
                    break;
                case AUTO:
                    titleResID = R.string.auto;
                    ivBackground.setImageResource(R.drawable.pre_test_background_auto);
                    categoryDisplaySelect.setVisibility(View.VISIBLE);
                    tvTitle.setVisibility(View.GONE);
                    break;
            }
        }
        // Runs after the switch above so it sees the type just read from the arguments.
        initTimeLeftSection();
    }

    private CategorySelectController newCategoryController() {
        // Any category choice replaces the exam/practice description with the custom-test text;
        // toggling the switch later sets it back.
        return selection -> tvDescription.setText(R.string.pre_test_exam_custom);
    }

    /**
     * Bicycle tests have no badge. For the others the badge is shown even without a matching
     * subscription, in which case its texts are left unchanged.
     */
    private void initTimeLeftSection() {
        if (type == Question.TYPE.BIKE) {
            rlSubscriptionDayTriangle.setVisibility(View.GONE);
        } else {
            rlSubscriptionDayTriangle.setVisibility(View.VISIBLE);
            SubscriptionItem userSubscription = getActualUserSubscription();
            if (userSubscription != null) {
                rlSubscriptionDayTriangle.setVisibility(View.VISIBLE);
                // 2019-07-29T09:37:34.746+0000
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX", Locale.getDefault());
                try {
                    // The X pattern accepts an ISO 8601 offset such as +0000 or Z. A parse failure
                    // is only logged, so the badge keeps its previous texts.
                    Date expiredDate = sdf.parse(userSubscription.getAvailability());
                    Date startDate = new Date();
                    DateDifference.DateDifferenceResponse dateDifferenceResponse = DateDifference.difference(startDate, expiredDate);
                    // Shows the largest non-zero unit: days when any, else hours, else minutes;
                    // for example 0 days, 0 hours and 42 minutes shows 42 with the minutes unit,
                    // while 0 days and 5 hours shows 5 with the hours unit.
                    if (dateDifferenceResponse.getDay() == 0) {
                        if (dateDifferenceResponse.getHour() == 0) {
                            tvDay.setText(String.valueOf(dateDifferenceResponse.getMinutes()));
                            tvUnit.setText(R.string.unit_minutes);
                        } else {
                            tvDay.setText(String.valueOf(dateDifferenceResponse.getHour()));
                            tvUnit.setText(R.string.unit_hours);
                        }
                    } else {
                        tvDay.setText(String.valueOf(dateDifferenceResponse.getDay()));
                        tvUnit.setText(R.string.unit_days);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private SubscriptionItem getActualUserSubscription() {
        List<SubscriptionItem> subscriptions = SubscriptionContainer.getInstance().getUserLiveSubscriptions();

        // The surrounding dots match a whole id segment; for example,
        // "hu.drabezo.kreszteszt.car.monthly.android" contains ".car.". Any type other than AUTO
        // searches ".motor.".
        String contains = ".";
        if (type == Question.TYPE.AUTO) {
            contains += "car.";
        } else {
            contains += "motor.";
        }

        // Collects the live subscriptions whose id carries the type's segment; none gives null,
        // and the badge is then left unfilled.
        List<SubscriptionItem> filtered = new ArrayList<>();
        for (SubscriptionItem subscription : subscriptions) {
            if (subscription.getId().contains(contains)) {
                filtered.add(subscription);
            }
        }

        if (filtered.size() <= 0) {
            return null;
        }

        // Sorts by the availability strings, largest first; for timestamps in one fixed format and
        // offset, string order matches time order, so index 0 is the subscription that expires
        // last.
        filtered.sort((lhs, rhs) -> rhs.getAvailability().compareTo(lhs.getAvailability()));
        return filtered.get(0);
    }

    private void initExamSwitch(boolean isExamMode) {
        changeSwitchIcon(isExamMode);

        // Tapping anywhere on the row toggles the switch, which runs the same change listener as a
        // direct tap.
        switchLayout.setOnClickListener(v -> examSwitch.setChecked(!examSwitch.isChecked()));

        // The state is restored before the listener is attached, so restoring it neither rewrites
        // the description nor saves the setting again.
        examSwitch.setChecked(isExamMode);

        // Each toggle updates the description and icon and stores the choice, which becomes the
        // starting state the next time this screen is built.
        examSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            tvDescription.setText(isChecked ? R.string.pre_test_exam_mode_desc : R.string.pre_test_exam_practice_desc);
            changeSwitchIcon(isChecked);
            SettingsSharedPreferences.saveExamChecked(getActivity(), isChecked);
        });
    }

    private void changeSwitchIcon(boolean isChecked) {
        if (isChecked) {
            switchIcon.setImageResource(R.drawable.ic_exam_mode);
        } else {
            switchIcon.setImageResource(R.drawable.ic_practice_mode);
        }
    }

    @Override
    public String getFragmentTag() {
        return this.getClass().getCanonicalName();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A completed slide would otherwise stay at its end position when the screen is resumed,
        // so the slider is reset on each resume.
        slideButtonToStart.resetSlider();
    }

    @Override
    public ActionBarType getActionBarType() {
        return ActionBarType.MenuWithTitleAndBack;
    }

    @Override
    public int getTitleResID() {
        return titleResID;
    }
}
