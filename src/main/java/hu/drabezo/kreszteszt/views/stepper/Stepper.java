/*
 * A row of dot indicators with next and previous controls for a multi-step flow. The constructors
 * read the optional XML attributes (step count and button visibility). init() then inflates the
 * stepper layout, wires up the clicks and builds one dot per step with the first dot active. The
 * current step is held in currentStep and changed by goToNextStep, goToPrevStep, setCurrentStep or
 * stepChanged. Each of these restyles every dot so that only the current one is large and drawn as
 * selected. Taps on the left and right tap areas are forwarded to the StepperCallback, and the
 * enabled state of the next button also tints both arrows.
 */
package hu.drabezo.kreszteszt.views.stepper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import hu.drabezo.kreszteszt.R;
import hu.drabezo.kreszteszt.interfaces.StepperCallback;

public class Stepper extends LinearLayout implements View.OnClickListener {

    /**
     * Zero-based index of the enlarged dot. addStepsToStepper resets it to 0, the step methods
     * keep it within the existing dots, and setCurrentStep caps it at the last dot.
     */
    private int currentStep;
    /**
     * Read from XML or set by setSteps. It stays 0 when the one-argument constructor is used,
     * which leaves the indicator row empty.
     */
    private int numberOfSteps;
    private boolean showNextButton;
    private boolean showPrevButton;
    private LinearLayout indicators;
    private TextView nextButtonText;
    private RelativeLayout nextButton;
    private ImageView leftArrow;
    private ImageView rightArrow;
    /**
     * Tap areas whose clicks reach the callback. onClick matches them by identity.
     */
    private View tapRight;
    private View tapLeft;
    private StepperCallback stepperCallback;
    private final Context context;

    /**
     * Alpha values for the arrow icons. setNextButtonEnabled uses the same 1.0 and 0.5 for the
     * label, written as literals.
     */
    private static final float ALPHA_ENABLED = 1.0f;
    private static final float ALPHA_DISABLED = 0.5f;

    public Stepper(Context context) {
        super(context);
        this.context = context;
        // Skips initAttrs, so the fields keep Java defaults: no steps and both buttons INVISIBLE.
        init();
    }

    public Stepper(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The attributes must be read before init, which uses the step count and both button
        // flags.
        initAttrs(attrs);
        init();
    }

    public Stepper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initAttrs(attrs);
        init();
    }

    public Stepper(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        initAttrs(attrs);
        init();
    }

    private void init() {
        View view = inflate(context, R.layout.stepper, null);
        nextButtonText = view.findViewById(R.id.nextText);
        nextButton = view.findViewById(R.id.nextButton);
        RelativeLayout prevButton = view.findViewById(R.id.prevButton);
        indicators = view.findViewById(R.id.indicators);
        // INVISIBLE rather than GONE keeps the hidden button's space in the layout.
        int visibilityForNextButton = showNextButton ? VISIBLE : INVISIBLE;
        nextButton.setVisibility(visibilityForNextButton);
        int visibilityForPreviousButton = showPrevButton ? VISIBLE : INVISIBLE;
        prevButton.setVisibility(visibilityForPreviousButton);
        nextButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        rightArrow = view.findViewById(R.id.rightArrow);
        leftArrow = view.findViewById(R.id.leftArrow);
        tapLeft = view.findViewById(R.id.tapLeft);
        tapRight = view.findViewById(R.id.tapRight);
        tapLeft.setOnClickListener(this);
        tapRight.setOnClickListener(this);
        // The arrows start in the enabled colour and alpha.
        setArrowColors(true);
        addStepsToStepper();
        addView(view);
    }

    /**
     * Tints both arrows with the primary or the disabled colour and sets alpha to 1.0 or 0.5 to
     * match. A drawable that fails to load leaves that arrow unchanged. A fresh drawable is
     * fetched on each call, and both arrows always change together.
     */
    private void setArrowColors(boolean enabled) {
        Drawable rightArrowDrawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_arrow_right, null);
        if (rightArrowDrawable != null) {
            int colorId = enabled ? R.color.colorPrimary : R.color.disabled;
            rightArrowDrawable.setColorFilter(ContextCompat.getColor(context, colorId), PorterDuff.Mode.SRC_ATOP);
            rightArrow.setBackground(rightArrowDrawable);
            float alpha = enabled ? ALPHA_ENABLED : ALPHA_DISABLED;
            rightArrow.setAlpha(alpha);
        }
        Drawable leftArrowDrawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_arrow_left, null);
        if (leftArrowDrawable != null) {
            int color = enabled ? R.color.colorPrimary : R.color.disabled;
            leftArrowDrawable.setColorFilter(context.getResources().getColor(color), PorterDuff.Mode.SRC_ATOP);
            leftArrow.setBackground(leftArrowDrawable);
            float alpha = enabled ? ALPHA_ENABLED : ALPHA_DISABLED;
            leftArrow.setAlpha(alpha);
        }
    }

    private void initAttrs(AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Stepper);
        // The defaults are one step and both buttons shown.
        numberOfSteps = typedArray.getInt(R.styleable.Stepper_stepperNumberOfSteps, 1);
        showNextButton = typedArray.getBoolean(R.styleable.Stepper_stepperShowNextButton, true);
        showPrevButton = typedArray.getBoolean(R.styleable.Stepper_stepperShowPrevButton, true);
        typedArray.recycle();
    }

    /**
     * Rebuilds the dots from scratch and moves back to step 0, so setSteps also resets progress. A
     * count of zero or less leaves the row empty.
     */
    private void addStepsToStepper() {
        indicators.removeAllViews();
        currentStep = 0;
        for (int step = 0; step < numberOfSteps; step++) {
            boolean isCurrentStep = step == currentStep;
            View view = getStepView(step, isCurrentStep);
            indicators.addView(view);
        }
    }

    /**
     * The active dot is 10 by 10 dp and the others 5 by 5 dp, each with 3 dp side margins. A dot's
     * id is its step number, so the ids run from 0 to numberOfSteps - 1.
     */
    private View getStepView(int stepNumber, boolean isActiveStep) {
        int widthActive = dpToPx(10);
        int widthNonActive = dpToPx(5);
        int heightActive = dpToPx(10);
        int heightNonActive = dpToPx(5);
        int width = isActiveStep ? widthActive : widthNonActive;
        int height = isActiveStep ? heightActive : heightNonActive;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
        layoutParams.setMargins(dpToPx(3), 0, dpToPx(3), 0);
        ImageView view = new ImageView(context);
        int drawableId = isActiveStep ? R.drawable.stepper_selected : R.drawable.stepper_non_selected;
        view.setBackgroundResource(drawableId);
        view.setId(stepNumber);
        view.setLayoutParams(layoutParams);
        return view;
    }

    private int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Multiplies by screen density and truncates. At density 2.0, dpToPx(10) returns 20, and
        // at 1.5, dpToPx(5) returns 7.
        return (int)((dp * displayMetrics.density));
    }

    /**
     * Moves at most one step per call, toward the new value, whatever the gap. With currentStep 1,
     * stepChanged(4) goes to 2 and stepChanged(0) goes to 0.
     */
    public void stepChanged(int currentStep) {
        int lastStep = this.currentStep;
        if (currentStep == lastStep) return;
        if (currentStep > lastStep) {
            goToNextStep();
        } else {
            goToPrevStep();
        }
    }

    /**
     * Caps only from above: with five dots, setCurrentStep(7) selects index 4. The existing dots
     * are restyled in place rather than rebuilt.
     */
    public void setCurrentStep(int currentStep) {
        int count = indicators.getChildCount();
        if (currentStep >= count) {
            currentStep = count - 1;
        }
        this.currentStep = currentStep;
        for (int i = 0; i < count; i++) {
            View child = indicators.getChildAt(i);
            boolean isCurrentStep = i == currentStep;
            int width = dpToPx(isCurrentStep ? 10 : 5);
            int height = dpToPx(isCurrentStep ? 10 : 5);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
            lp.setMargins(dpToPx(3), 0, dpToPx(3), 0);
            int drawableId = isCurrentStep ? R.drawable.stepper_selected : R.drawable.stepper_non_selected;
            child.setBackgroundResource(drawableId);
            child.setLayoutParams(lp);
        }
    }

    public void goToNextStep() {
        int count = indicators.getChildCount();
        // At the last dot, or with no dots, the call does nothing. With three dots and currentStep
        // 2, the test 2 + 1 >= 3 returns.
        if (currentStep + 1 >= count) return;
        currentStep++;
        // Every dot is restyled, not just the two that changed. The same loop appears in
        // setCurrentStep and goToPrevStep, so a size or drawable change has to be made in all
        // three and in getStepView.
        for (int i = 0; i < count; i++) {
            View child = indicators.getChildAt(i);
            boolean isCurrentStep = i == currentStep;
            int width = dpToPx(isCurrentStep ? 10 : 5);
            int height = dpToPx(isCurrentStep ? 10 : 5);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
            lp.setMargins(dpToPx(3), 0, dpToPx(3), 0);
            int drawableId = isCurrentStep ? R.drawable.stepper_selected : R.drawable.stepper_non_selected;
            child.setBackgroundResource(drawableId);
            child.setLayoutParams(lp);
        }
    }

    public void goToPrevStep() {
        int count = indicators.getChildCount();
        // Stops at the first indicator. Also returns when there are no indicators.
        if (count == 0 || currentStep <= 0) return;
        currentStep--;
        for (int i = 0; i < count; i++) {
            View child = indicators.getChildAt(i);
            boolean isCurrentStep = i == currentStep;
            int width = dpToPx(isCurrentStep ? 10 : 5);
            int height = dpToPx(isCurrentStep ? 10 : 5);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
            lp.setMargins(dpToPx(3), 0, dpToPx(3), 0);
            int drawableId = isCurrentStep ? R.drawable.stepper_selected : R.drawable.stepper_non_selected;
            child.setBackgroundResource(drawableId);
            child.setLayoutParams(lp);
        }
    }

    /**
     * GONE removes the button's space, unlike the INVISIBLE used by setNextButtonTitle.
     */
    public void hideNextButton() {
        nextButton.setVisibility(GONE);
    }

    /**
     * Disabling turns the container off for clicks and focus, greys and half-fades the label, and
     * dims both arrows through setArrowColors.
     */
    public void setNextButtonEnabled(boolean enabled) {
        nextButton.setEnabled(enabled);
        nextButton.setClickable(enabled);
        nextButton.setFocusable(enabled);
        if (enabled) {
            int colorId = R.color.colorPrimary;
            nextButtonText.setTextColor(ResourcesCompat.getColor(getResources(), colorId, null));
            nextButtonText.setAlpha(1f);
        } else {
            nextButtonText.setTextColor(ResourcesCompat.getColor(getResources(), R.color.disabled, null));
            nextButtonText.setAlpha(0.5f);
        }
        setArrowColors(enabled);
    }

    public void setStepperCallback(StepperCallback stepperCallback) {
        this.stepperCallback = stepperCallback;
    }

    /**
     * Replaces all the dots and returns to the first step.
     */
    public void setSteps(int numberOfSteps) {
        this.numberOfSteps = numberOfSteps;
        addStepsToStepper();
    }

    /**
     * When showNextTitle is false the button turns INVISIBLE and the label keeps its old text.
     */
    public void setNextButtonTitle(@StringRes int stringResource, boolean showNextTitle) {
        if (!showNextTitle) {
            nextButton.setVisibility(View.INVISIBLE);
        } else {
            nextButton.setVisibility(VISIBLE);
            nextButtonText.setText(stringResource);
        }
    }

    /**
     * Only tapRight and tapLeft reach the callback. Clicks on the next and previous containers
     * match neither branch, and every click is dropped while no callback is set.
     */
    @Override
    public void onClick(View v) {
        if (stepperCallback != null) {
            if (v == tapRight) {
                stepperCallback.nextButtonClicked();
            } else if (v == tapLeft) {
                stepperCallback.backButtonClicked();
            }
        }
    }

    /**
     * Hides with GONE, the same as hideNextButton.
     */
    public void setNextButtonVisibility(boolean visible) {
        if (visible) {
            nextButton.setVisibility(VISIBLE);
        } else {
            nextButton.setVisibility(GONE);
        }
    }

    /**
     * Zero-based index of the selected dot.
     */
    public int getCurrentStep() {
        return currentStep;
    }
}
