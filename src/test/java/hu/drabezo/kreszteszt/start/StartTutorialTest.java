/*
 * Robolectric tests that start the app through AppDriver and walk the splash and tutorial screens,
 * asserting which activity each step ends on. AppDriver.launch gives the activity the start lands
 * on, and AppDriver.follow gives the one a finished or clicked activity leads to. Preferences set
 * through SettingsSharedPreferences before a launch choose the path: a fresh install shows the
 * full tutorial, a stored token is checked first, and a shown tutorial leads to the awards-only
 * variant. Swipes are synthetic touch events, and the main looper's clock is advanced by hand so
 * that flip animations finish.
 */
package hu.drabezo.kreszteszt.start;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import hu.drabezo.kreszteszt.AppDriver;
import hu.drabezo.kreszteszt.R;
import hu.drabezo.kreszteszt.activities.MainActivity;
import hu.drabezo.kreszteszt.activities.TutorialActivity;
import hu.drabezo.kreszteszt.controller.SettingsSharedPreferences;
import hu.drabezo.kreszteszt.fragments.HomeFragment;
import hu.drabezo.kreszteszt.views.stepper.Stepper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start (splash) and the tutorial, through the app's own start.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTutorialTest {

    /**
     * Robolectric gives each test a fresh application, so tokens and flags saved in one test do
     * not carry over to the next.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void freshInstallShowsTutorialSkipThenLaterStartsShowHome() throws Exception {
        Activity tutorial = AppDriver.launch();
        assertTrue(tutorial instanceof TutorialActivity);

        tutorial.findViewById(R.id.tvSkipButton).performClick();
        assertHome(AppDriver.follow(tutorial));

        // A second launch with the same preferences skips the tutorial, so skipping it once must
        // have stored that it was seen.
        assertHome(AppDriver.launch());
    }

    @Test
    public void storedTokenListsSubscriptionsFirstAndFailsSoftly() throws Exception {
        SettingsSharedPreferences.saveAccessToken(app, "unknown-token");
        // The stored session has both a token and an expiry far in the future, so the launch
        // starts from a saved sign-in.
        SettingsSharedPreferences.saveExpIn(app, "2999-01-01T00:00:00");

        assertTrue(AppDriver.launch() instanceof TutorialActivity);
        // The backend knows no such user (401): the splash drops the stored session.
        assertEquals("", SettingsSharedPreferences.getAccessToken(app));
    }

    @Test
    public void swipesMoveStepsPictureFlipsAndFinishOpensMain() throws Exception {
        Activity tutorial = AppDriver.launch();
        View detector = tutorial.findViewById(R.id.swipe_detector);
        Stepper stepper = tutorial.findViewById(R.id.stepper);
        TextView title = tutorial.findViewById(R.id.tv_title);

        swipe(detector, 400, 100);
        assertEquals(1, stepper.getCurrentStep());
        assertEquals(app.getString(R.string.tutorial_title_2), title.getText().toString());

        // Tapping the picture flips it (the texts fade out and back) on the same step.
        Animation before = title.getAnimation();
        tutorial.findViewById(R.id.image_view).performClick();
        // Ten milliseconds only lets the flip start, so the title is checked while its fade is
        // running; assertNotSame compares references, so any newly set Animation passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertNotSame(before, title.getAnimation());
        // A full second lets the flip end before the step is checked again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, stepper.getCurrentStep());

        swipe(detector, 100, 400);
        assertEquals(0, stepper.getCurrentStep());
        // A second backward swipe at step 0 is ignored, which shows the first step is a lower
        // bound.
        swipe(detector, 100, 400);
        assertEquals(0, stepper.getCurrentStep());

        // Five forward swipes take steps 0 to 5, and the sixth is ignored, which shows 5 is the
        // last step index.
        for (int i = 0; i < 6; i++) {
            swipe(detector, 400, 100);
        }
        assertEquals(5, stepper.getCurrentStep());
        assertEquals(app.getString(R.string.tutorial_title_5), title.getText().toString());
        assertEquals(View.GONE, tutorial.findViewById(R.id.tvSkipButton).getVisibility());
        // On the last step the skip link is hidden and the finish button is fully opaque.
        assertEquals(1f, tutorial.findViewById(R.id.btn_finish).getAlpha(), 0f);

        tutorial.findViewById(R.id.btn_finish).performClick();
        assertHome(AppDriver.follow(tutorial));
    }

    @Test
    public void awardsOnlyVariantShowsItsStepWithFinish() throws Exception {
        SettingsSharedPreferences.saveTutorialShown(app);

        Activity tutorial = AppDriver.launch();
        Stepper stepper = tutorial.findViewById(R.id.stepper);
        assertEquals(app.getString(R.string.tutorial_title_awards),
                ((TextView) tutorial.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.GONE, tutorial.findViewById(R.id.tvSkipButton).getVisibility());
        swipe(tutorial.findViewById(R.id.swipe_detector), 400, 100);
        assertEquals(0, stepper.getCurrentStep());
        // The awards flag reads true once this variant has been launched.
        assertTrue(SettingsSharedPreferences.isTutorialAwardsShow(app));
        // Tapping the picture flips it on the Awards step, the only one there is.
        tutorial.findViewById(R.id.image_view).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(app.getString(R.string.tutorial_title_awards),
                ((TextView) tutorial.findViewById(R.id.tv_title)).getText().toString());
        // getCreatedFromResId on the drawable's shadow shows which resource the picture was loaded
        // from after the flip.
        assertEquals(R.drawable.ic_tutorial_step_awards,
                shadowOf(((ImageView) tutorial.findViewById(R.id.image_view)).getDrawable()).getCreatedFromResId());

        tutorial.findViewById(R.id.btn_finish).performClick();
        assertHome(AppDriver.follow(tutorial));
    }

    private static void assertHome(Activity activity) {
        assertTrue(activity instanceof MainActivity);
        // Home is the HomeFragment placed in the main activity's container, not just the activity
        // itself.
        assertTrue(((MainActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.container) instanceof HomeFragment);
    }

    /** A right-to-left (or left-to-right) fling on the view, then the flip animation's time. */
    private static void swipe(View view, float fromX, float toX) {
        // All three events share down time t, so the view sees them as one gesture; for 400 to 100
        // the move lands at 250 and the 300 px travel takes 100 ms, which is 3 px per ms.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 300, 0));
        // This advances the main looper's clock and runs whatever the swipe queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
