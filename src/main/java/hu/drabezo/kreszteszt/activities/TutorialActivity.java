/*
 * Runs a swipe-driven tutorial screen that moves through the TutorialState pages. initViews reads
 * the launch extras, sets the page count and the starting page, then wires up swipes, image clicks
 * and the finish and skip buttons. A left or right swipe moves state by one page and calls
 * startFlipAnimation. That animation squeezes the image to zero width, swaps its drawable and text
 * for the new state, and widens it again while the background slides and the stepper and finish
 * button cross-fade. The shared flag isAnimationInProgress makes swipes wait until both halves of
 * a flip have finished, so a swipe can change state only between flips.
 */
package hu.drabezo.kreszteszt.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import hu.drabezo.kreszteszt.R;
import hu.drabezo.kreszteszt.controller.OnSwipeTouchListener;
import hu.drabezo.kreszteszt.controller.SettingsSharedPreferences;
import hu.drabezo.kreszteszt.interfaces.StepperCallback;
import hu.drabezo.kreszteszt.views.stepper.Stepper;

/**
 * Implements StepperCallback only so it can register itself on the stepper; both of its callbacks
 * are empty.
 */
public class TutorialActivity extends AppCompatActivity implements View.OnClickListener, StepperCallback {

    public static final String EXTRA_FIRST_RUN = "first_run";
    public static final String EXTRA_ONLY_AWARDS_STEP = "onlyAwardsStep";
    /**
     * Negative pixel amount with two uses: it widens the background image past both screen edges,
     * as margins and as padding, and it is the total horizontal distance the background travels
     * across all pages.
     */
    private static final int backgroundImagePadding = -600;
    private ImageView imageView;
    /**
     * Number of steps shown by the stepper and the divisor for the background travel: 1 in
     * awards-only mode, 6 on first run (Categories through Login), otherwise 5.
     */
    private int stepperNumber;
    private RelativeLayout background;
    private Stepper stepper;
    private View swipeDetector;
    private TextView skipButton;
    private TextView titleTextView;
    private TextView subtitleTextView;
    private ImageView backgroundImage;
    private RelativeLayout finishButton;
    private TextView finishButtonTextView;
    private boolean isFirstRun;
    private boolean isOnlyAwardsStep;
    /**
     * True when the current flip came from a left swipe (moving forward) and false for a right
     * swipe; the flip's start handler reads it to choose whether the stepper or the finish button
     * fades.
     */
    private boolean isAnimationLeft;
    /**
     * Set when the first half of a flip starts and cleared when the second half ends; the swipe
     * handlers ignore input while it is true.
     */
    private boolean isAnimationInProgress;
    /**
     * The page being shown or flipped to; swipe handlers set it before calling startFlipAnimation,
     * and every later animation step reads it.
     */
    private TutorialState state;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // If the superclass restore throws, the screen falls back to the splash activity and
        // returns before any layout is inflated, so findViews and initViews never run on a
        // half-created activity.
        try {
            super.onCreate(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
            Intent main = new Intent(TutorialActivity.this, SplashActivity.class);
            startActivity(main);
            finish();
            return;
        }

        setContentView(R.layout.activity_tutorial);
        findViews();
        initViews();
    }


    protected void findViews() {
        background = findViewById(R.id.background);
        swipeDetector = findViewById(R.id.swipe_detector);
        imageView = findViewById(R.id.image_view);
        titleTextView = findViewById(R.id.tv_title);
        subtitleTextView = findViewById(R.id.tv_subtitle);
        stepper = findViewById(R.id.stepper);
        finishButton = findViewById(R.id.btn_finish);
        skipButton = findViewById(R.id.tvSkipButton);
        finishButtonTextView = findViewById(R.id.tv_finish_button);
        backgroundImage = findViewById(R.id.iv_background);
    }

    protected void initViews() {
        // Missing extras default to a full first-run tutorial.
        isFirstRun = getIntent().getBooleanExtra(EXTRA_FIRST_RUN, true);
        isOnlyAwardsStep = getIntent().getBooleanExtra(EXTRA_ONLY_AWARDS_STEP, false);
        // stepperNumber must be set here, before initBackgroundImage divides by it and initStepper
        // passes it on; its possible values 1, 5 and 6 keep that division away from zero.
        if (isOnlyAwardsStep) {
            stepperNumber = 1;
            SettingsSharedPreferences.saveTutorialAwardsShown(this);
        } else {
            if (isFirstRun) {
                // First run counts every page: 5 - 0 + 1 = 6, including Login.
                stepperNumber = TutorialState.Login.value - TutorialState.Categories.value + 1;
                SettingsSharedPreferences.saveTutorialShown(this);
                SettingsSharedPreferences.saveTutorialAwardsShown(this);
            } else {
                // Later runs leave Login out: 5 - 0 = 5 steps, which matches onSwipeLeft stopping
                // at Awards when isFirstRun is false.
                stepperNumber = TutorialState.Login.value - TutorialState.Categories.value;
            }
        }


        initBackgroundImage();
        background.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.tutorial_bg, null));


        isAnimationInProgress = false;
        // Awards-only mode opens directly on Awards; otherwise the tutorial starts on Categories.
        state = isOnlyAwardsStep ? TutorialState.Awards : TutorialState.Categories;

        // Clicking the image replays the flip without changing state, so the current page is
        // redrawn.
        imageView.setOnClickListener(this);

        initStepper();

        // Swipes are wired up only in the full tutorial, so the awards-only page cannot be left by
        // swiping; there the finish button is visible from the start instead of appearing on
        // Login.
        if (!isOnlyAwardsStep) {
            initSwipeDetect();
            imageView.setImageResource(R.drawable.ic_tutorial_step_1);
            titleTextView.setText(R.string.tutorial_title_1);
            subtitleTextView.setText(R.string.tutorial_subtitle_1);
            subtitleTextView.setTextAlignment(TextView.TEXT_ALIGNMENT_TEXT_START);
            // Stays transparent until startHidingStepper sets it opaque and fades it in on
            // reaching Login.
            finishButton.setAlpha(0);
        } else {
            imageView.setImageResource(R.drawable.ic_tutorial_step_awards);
            titleTextView.setText(R.string.tutorial_title_awards);
            subtitleTextView.setText(R.string.tutorial_subtitle_awards);
            subtitleTextView.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
            skipButton.setVisibility(View.GONE);
            finishButton.setAlpha(1);
        }

        finishButtonTextView.setText(R.string.tutorial_finish_button_title);

        // Skip and finish share one handler, so skipping ends the tutorial the same way finishing
        // does.
        finishButton.setOnClickListener(finishButtonOnClick());
        stepper.setAlpha(1);
        skipButton.setOnClickListener(finishButtonOnClick());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.image_view) {
            startFlipAnimation();
        }
    }

    /**
     * Plays a two-part horizontal flip of the image, each half lasting 400 ms. The first half
     * shrinks scaleX from 1 to 0, and its end handler swaps the drawable for state and starts the
     * second half, which grows scaleX back to 1. The swap happens at zero width, so the change of
     * picture is not seen. Callers must set state to the target page first.
     */
    private void startFlipAnimation() {
        ObjectAnimator firstReverseAnimation = ObjectAnimator.ofFloat(imageView, "scaleX", 1.0f, 0.0f);
        ObjectAnimator secondReversedAnimator = ObjectAnimator.ofFloat(imageView, "scaleX", 0.0f, 1.0f);

        firstReverseAnimation.setDuration(400);
        secondReversedAnimator.setDuration(400);
        firstReverseAnimation.setInterpolator(new DecelerateInterpolator());
        secondReversedAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

        firstReverseAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Raising the flag here means it covers the time from the first half's start until
                // the second half ends.
                isAnimationInProgress = true;
                startTextAnimation(false);
                startBackgroundImageAnimation();

                // state is already the target here. The finish button fades out when swiping back
                // from Login into Awards. The stepper fades out and the button fades in when
                // swiping forward into Login.
                boolean fadeFinishButton = (state == TutorialState.Awards && !isAnimationLeft);
                boolean fadeStepper = state == TutorialState.Login && isAnimationLeft;
                changeFinishButtonState(fadeFinishButton, fadeStepper);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                //setting image to next state
                int drawable;
                // Picks the image for the target state while the image is at zero width.
                switch (state) {
                    case Categories:
                        drawable = R.drawable.ic_tutorial_step_1;
                        break;
                    case Trial:
                        drawable = R.drawable.ic_tutorial_step_2;
                        break;
                    case Results:
                        drawable = R.drawable.ic_tutorial_step_3;
                        break;
                    case Leaderboard:
                        drawable = R.drawable.ic_tutorial_step_4;
                        break;
                    case Awards:
                        drawable = R.drawable.ic_tutorial_step_awards;
                        break;
                    case Login:
                        drawable = R.drawable.ic_tutorial_step_5;
                        break;
                    default:
                        return;
                }
                imageView.setImageResource(drawable);

                // The second half is started only from here, so it runs after the drawable swap.
                secondReversedAnimator.start();
            }
        });

        secondReversedAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The stepper and the new text update as the image starts to widen again; the old
                // text was faded out when the first half started.
                stepper.setCurrentStep(state.value);
                startTextAnimation(true);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                isAnimationInProgress = false;
            }
        });

        firstReverseAnimation.start();
    }

    /**
     * Left swipes move forward one page and right swipes move back one. Both ignore input during a
     * flip and record the direction in isAnimationLeft before changing state, because the flip's
     * start handler reads both.
     */
    private void initSwipeDetect() {
        swipeDetector.setOnTouchListener(new OnSwipeTouchListener(TutorialActivity.this) {
            @Override
            public void onSwipeTop() {
            }

            @Override
            public void onSwipeRight() {
                if (isAnimationInProgress) {
                    return;
                }

                isAnimationLeft = false;

                // Categories is the first page, so a right swipe there does nothing. Leaving Login
                // shows the skip button again, since Login hides it.
                switch (state) {
                    case Categories:
                        return;
                    case Trial:
                        skipButton.setVisibility(View.VISIBLE);
                        state = TutorialState.Categories;
                        break;
                    case Results:
                        skipButton.setVisibility(View.VISIBLE);
                        state = TutorialState.Trial;
                        break;
                    case Leaderboard:
                        skipButton.setVisibility(View.VISIBLE);
                        state = TutorialState.Results;
                        break;
                    case Awards:
                        skipButton.setVisibility(View.VISIBLE);
                        state = TutorialState.Leaderboard;
                        break;
                    case Login:
                        skipButton.setVisibility(View.VISIBLE);
                        state = TutorialState.Awards;
                        break;
                    default:
                        return;
                }

                startFlipAnimation();
            }

            @Override
            public void onSwipeLeft() {
                if (isAnimationInProgress) {
                    return;
                }

                isAnimationLeft = true;

                switch (state) {
                    case Categories:
                        skipButton.setVisibility(View.VISIBLE);
                        state = TutorialState.Trial;
                        break;
                    case Trial:
                        skipButton.setVisibility(View.VISIBLE);
                        state = TutorialState.Results;
                        break;
                    case Results:
                        skipButton.setVisibility(View.VISIBLE);
                        state = TutorialState.Leaderboard;
                        break;
                    case Leaderboard:
                        skipButton.setVisibility(View.VISIBLE);
                        state = TutorialState.Awards;
                        break;
                    case Awards:
                        skipButton.setVisibility(View.VISIBLE);

                        // Login can be reached only on first run; on later runs a left swipe on
                        // Awards stays on that page without flipping.
                        if (!isFirstRun) {
                            return;
                        }

                        // Login has no skip button; the flip fades the finish button in instead.
                        skipButton.setVisibility(View.GONE);
                        state = TutorialState.Login;
                        break;
                    case Login:
                        return;
                    default:
                        return;
                }
                startFlipAnimation();
            }

            @Override
            public void onSwipeBottom() {
            }
        });
    }

    /**
     * Builds the shared handler for skip and finish: it opens MainActivity with a fade and closes
     * the tutorial. The transition override is applied after both startActivity and finish so that
     * each of these transitions uses the fade.
     */
    private View.OnClickListener finishButtonOnClick() {
        return v -> {
            Intent main = new Intent(TutorialActivity.this, MainActivity.class);
            startActivity(main);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        };
    }

    /**
     * Registers this activity as the callback and sizes the stepper to stepperNumber pages.
     */
    private void initStepper() {
        stepper.setStepperCallback(this);
        stepper.setSteps(stepperNumber);
    }

    /**
     * The stepper buttons do nothing here; pages change only through swipes.
     */
    @Override
    public void nextButtonClicked() {

    }

    @Override
    public void backButtonClicked() {

    }

    /**
     * With fadeIn true, sets the title, subtitle and alignment for state and fades them in; with
     * false, only fades the current text out. One Animation instance drives both views so they
     * fade together. The Categories subtitle is start-aligned and every other page is centred.
     */
    private void startTextAnimation(boolean fadeIn) {
        Animation ca;

        if (fadeIn) {
            ca = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.fade_in);
            switch (state) {
                case Categories:
                    titleTextView.setText(R.string.tutorial_title_1);
                    subtitleTextView.setText(R.string.tutorial_subtitle_1);
                    subtitleTextView.setTextAlignment(TextView.TEXT_ALIGNMENT_TEXT_START);
                    break;
                case Trial:
                    titleTextView.setText(R.string.tutorial_title_2);
                    subtitleTextView.setText(R.string.tutorial_subtitle_2);
                    subtitleTextView.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                    break;
                case Results:
                    titleTextView.setText(R.string.tutorial_title_3);
                    subtitleTextView.setText(R.string.tutorial_subtitle_3);
                    subtitleTextView.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                    break;
                case Leaderboard:
                    titleTextView.setText(R.string.tutorial_title_4);
                    subtitleTextView.setText(R.string.tutorial_subtitle_4);
                    subtitleTextView.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                    break;
                case Awards:
                    titleTextView.setText(R.string.tutorial_title_awards);
                    subtitleTextView.setText(R.string.tutorial_subtitle_awards);
                    subtitleTextView.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                    break;
                case Login:
                    titleTextView.setText(R.string.tutorial_title_5);
                    subtitleTextView.setText(R.string.tutorial_subtitle_5);
                    subtitleTextView.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                    break;
                default:
                    return;
            }
        } else {
            ca = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.fade_out);
        }
        titleTextView.startAnimation(ca);
        subtitleTextView.startAnimation(ca);
    }

    /**
     * Tutorial pages in swipe order; value is the page index passed to the stepper and used to
     * place the background.
     */
    enum TutorialState {
        Categories(0),
        Trial(1),
        Results(2),
        Leaderboard(3),
        Awards(4),
        Login(5);

        private final int value;

        TutorialState(int value) {
            this.value = value;
        }
    }

    /**
     * Runs at most one animation, and the finish-button fade wins if both flags are set; if
     * neither is set, neither view changes.
     */
    private void changeFinishButtonState(boolean fadeFinishButton, boolean fadeStepper) {

        if (fadeFinishButton) {
            startHidingFinishButton();
        } else if (fadeStepper) {
            startHidingStepper();
        }
    }

    /**
     * Fades the stepper out, and only when that ends does it make the finish button opaque and
     * fade it in, so the button appears after the stepper has faded.
     */
    private void startHidingStepper() {
        Animation ca = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.fade_out);
        ca.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Animation ca = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
                finishButton.setAlpha(1);
                finishButton.startAnimation(ca);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        stepper.startAnimation(ca);
    }

    /**
     * The reverse of startHidingStepper: fades the finish button out, then fades the stepper back
     * in.
     */
    private void startHidingFinishButton() {
        Animation ca = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.fade_out);
        ca.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Animation ca = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
                stepper.startAnimation(ca);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        finishButton.startAnimation(ca);
    }

    /**
     * Slides the background over 400 ms to the slot for state, using -(stepperNumber -
     * state.value) * (padding / stepperNumber). On first run stepWidth is -600 / 6 = -100, so
     * Categories gives -(6 * -100) = 600, Trial 500 and Login -(1 * -100) = 100. Each forward page
     * therefore moves the image 100 px left.
     */
    private void startBackgroundImageAnimation() {
        int nextState = state.value;
        int offset = stepperNumber - nextState;

        // Integer division; -600 divides evenly by 5 and by 6, giving -120 and -100.
        int stepWidth = backgroundImagePadding / stepperNumber;
        int endPosition = -(offset * stepWidth);

        // Starts from the current translation, so the slide continues from wherever the image is
        // now.
        float before = backgroundImage.getTranslationX();
        ValueAnimator valueAnimator = ValueAnimator.ofInt((int) before, endPosition);
        valueAnimator.addUpdateListener(animation -> {
            int value = (Integer) animation.getAnimatedValue();

            backgroundImage.setTranslationX(value);
        });

        valueAnimator.setDuration(400);
        valueAnimator.start();
    }

    /**
     * Widens the background image 600 px past each side with negative margins and padding, then
     * places it at the Categories position. On a later run with five steps, offset is 5 and
     * stepWidth is -120, so the image starts at 600.
     */
    private void initBackgroundImage() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) backgroundImage.getLayoutParams();
        params.rightMargin = backgroundImagePadding;
        params.leftMargin = backgroundImagePadding;
        backgroundImage.setLayoutParams(params);

        backgroundImage.setPadding(backgroundImagePadding, 0, backgroundImagePadding, 0);

        int offset = stepperNumber - TutorialState.Categories.value;
        int stepWidth = backgroundImagePadding / stepperNumber;
        int startPosition = -(offset * stepWidth);
        backgroundImage.setTranslationX(startPosition);
    }
}
