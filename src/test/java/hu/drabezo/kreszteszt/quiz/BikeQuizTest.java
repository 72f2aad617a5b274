/*
 * Robolectric tests of the bicycle quiz, from the home screen to the result page. startBikeTest
 * launches the main screen and shapes QuestionContainer's question groups. It then taps the bike
 * card, optionally turns on exam mode and completes the start slider, and follows into
 * QuizActivity. Tests answer through answer cards and move on with the next button, timeouts or
 * simulated drags, then check the result page, the saved History and dialogs. The container is a
 * singleton whose four group lists are edited in place, so the first startBikeTest copies them
 * into pools and tearDown writes them back. passFailRules calls KTHelper.isSuccess directly on
 * built point arrays.
 */
package hu.drabezo.kreszteszt.quiz;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ncorti.slidetoact.SlideToActView;
import fm.jiecao.jcvideoplayer_lib.JCMediaManager;

import hu.drabezo.kreszteszt.AppDriver;
import hu.drabezo.kreszteszt.R;
import hu.drabezo.kreszteszt.activities.HistoryDetailsActivity;
import hu.drabezo.kreszteszt.activities.QuizActivity;
import hu.drabezo.kreszteszt.fragments.QuestionFragment;
import hu.drabezo.kreszteszt.model.Answer;
import hu.drabezo.kreszteszt.model.History;
import hu.drabezo.kreszteszt.model.Question;
import hu.drabezo.kreszteszt.utils.Constants;
import hu.drabezo.kreszteszt.utils.KTHelper;
import hu.drabezo.kreszteszt.utils.QuestionContainer;
import hu.drabezo.kreszteszt.utils.QuestionHelper;
import hu.drabezo.kreszteszt.views.video.KTVideoPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The bicycle test from Home's bike card through the pre-test screen to the result page.
 */
@RunWith(RobolectricTestRunner.class)
public class BikeQuizTest {

    /**
     * Copies of the four live groups, in livePools order; JUnit builds a new instance per test, so
     * this starts empty each time.
     */
    private final List<List<Question>> pools = new ArrayList<>();
    /**
     * The launched main screen; results from the quiz are handed back to it.
     */
    private Activity main;

    @Before
    public void setUp() throws Exception {
        AppDriver.returningUser();
    }

    @After
    public void tearDown() {
        // Refills the container's own list objects rather than replacing them; when no copies were
        // taken, nothing is touched.
        for (int i = 0; i < pools.size(); i++) {
            livePools().get(i).clear();
            livePools().get(i).addAll(pools.get(i));
        }
    }

    @Test
    public void practiceRunEndsOnResultAndHistory() throws Exception {
        QuizActivity quiz = startBikeTest(false, false);
        ViewPager pager = quiz.findViewById(R.id.viewPager);
        View next = quiz.findViewById(R.id.buttonNext);
        // Practice runs show no timer.
        assertNotEquals(View.VISIBLE, quiz.findViewById(R.id.timer).getVisibility());
        for (int i = 0; i < Constants.BIKE_QUESTION_NUMBER; i++) {
            View page = currentPage(quiz).getView();
            assertNotEquals(View.VISIBLE, next.getVisibility());
            assertNotEquals(View.VISIBLE, page.findViewById(R.id.explainView).getVisibility());
            // Page 10 must show a drawable; currentPage has already waited for its picture to
            // load.
            if (i == 10) {
                assertNotNull(((ImageView) page.findViewById(R.id.imageView)).getDrawable());
            }
            // A (the first answer) is the good one; B is wrong on the first page.
            page.findViewById(i == 0 ? R.id.bLayout : R.id.aLayout).performClick();
            AppDriver.idle();
            // Answering reveals the explanation and the next button.
            assertEquals(View.VISIBLE, page.findViewById(R.id.explainView).getVisibility());
            assertEquals(View.VISIBLE, next.getVisibility());
            if (i == 0) {
                assertEquals(color(R.color.question_answer_status_good), color(page.findViewById(R.id.answerStatusA)));
                assertEquals(color(R.color.question_answer_status_wrong), color(page.findViewById(R.id.answerStatusB)));
            }
            next.performClick();
            AppDriver.idle();
        }
        // After the last question the pager sits one page further, on the result page.
        assertEquals(Constants.BIKE_QUESTION_NUMBER, pager.getCurrentItem());
        assertEquals(quiz.getString(R.string.result_page_title), text(quiz, R.id.title));
        assertEquals(quiz.getString(R.string.test_success), text(quiz, R.id.details));
        // One wrong answer, on the first page, leaves 39 of 41.
        assertEquals("39/41", text(quiz, R.id.tvResultText));

        // Exactly one record is saved for this run, as a non-exam bike test with every question.
        List<History> saved = KTHelper.getHistoryFromFile(quiz);
        assertEquals(1, saved.size());
        assertEquals(Question.TYPE.BIKE, saved.get(0).getType());
        assertFalse(saved.get(0).isExam());
        assertEquals(39, saved.get(0).getResult().getReachedPoint());
        assertEquals(Constants.BIKE_QUESTION_NUMBER, saved.get(0).getQuestions().size());
        // Kept in memory: the same list each time, not a fresh read of the file.
        assertSame(KTHelper.getHistories(quiz), KTHelper.getHistories(quiz));

        // Review starts HistoryDetailsActivity with the record as the "history" parcelable,
        // matched here by its time.
        quiz.findViewById(R.id.reviewCardView).performClick();
        Intent review = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HistoryDetailsActivity.class.getName(), review.getComponent().getClassName());
        assertEquals(saved.get(0).getTime(), review.<History>getParcelableExtra("history").getTime());

        quiz.findViewById(R.id.exitCardView).performClick();
        assertTrue(quiz.isFinishing());
        // Robolectric does not route the finished quiz's result, so it is handed to main here;
        // main then shows its card again.
        shadowOf(main).receiveResult(quiz.getIntent(), shadowOf(quiz).getResultCode(), shadowOf(quiz).getResultIntent());
        AppDriver.idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.imageContainer).getVisibility());
    }

    @Test
    public void examRunWithTimeouts() throws Exception {
        QuizActivity quiz = startBikeTest(true, false);
        ViewPager pager = quiz.findViewById(R.id.viewPager);
        // Exam runs show the timer, and the next button stays hidden on every page.
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.timer).getVisibility());
        for (int i = 0; i < Constants.BIKE_QUESTION_NUMBER; i++) {
            assertEquals(i, pager.getCurrentItem());
            assertNotEquals(View.VISIBLE, quiz.findViewById(R.id.buttonNext).getVisibility());
            View page = currentPage(quiz).getView();
            KTVideoPlayer player = page.findViewById(R.id.player);
            // Video pages are told apart by their visible player, which plays a local file URL.
            boolean video = player.getVisibility() == View.VISIBLE;
            if (video) {
                assertTrue(player.url.startsWith("file://"));
                // No timer runs until the video has played to its end.
                shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(70));
                assertEquals(i, pager.getCurrentItem());
                player.startButton.performClick();
                AppDriver.idle();
                // The media player reports the end of playback.
                JCMediaManager.instance().onCompletion(JCMediaManager.instance().mediaPlayer);
                AppDriver.idle();
            }
            // On page 1, drags both ways leave the pager where it is, so exam pages cannot be
            // swiped.
            if (i == 1) {
                drag(pager, 0.9f, 0.1f);
                drag(pager, 0.1f, 0.9f);
                assertEquals(1, pager.getCurrentItem());
            }
            // Video pages and even-numbered pages run past the 60-second limit; odd pages without
            // video are answered with A.
            if (video || i % 2 == 0) {
                shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
            } else {
                page.findViewById(R.id.aLayout).performClick();
            }
            AppDriver.idle();
        }
        assertEquals(Constants.BIKE_QUESTION_NUMBER, pager.getCurrentItem());
        assertEquals(quiz.getString(R.string.test_failed), text(quiz, R.id.details));
        History saved = KTHelper.getHistoryFromFile(quiz).get(0);
        assertTrue(saved.isExam());
        assertFalse(saved.getResult().isSuccess());
        QuestionHelper timedOut = saved.getPoints()[0];
        assertFalse(timedOut.isGood());
        assertNull(timedOut.getPickedAnswer());
        // The time recorded for a timeout is 60, the limit, not the 61 seconds idled.
        assertEquals(60, timedOut.getTime());
        assertTrue(saved.getPoints()[1].isGood());

        // A new test finishes the quiz with RESULT_CANCELED.
        quiz.findViewById(R.id.newTestCardView).performClick();
        assertTrue(quiz.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(quiz).getResultCode()); // back to the pre-test screen
    }

    @Test
    public void emptyQuestionsShowReloadDialog() throws Exception {
        // With no questions, the negative button finishes the quiz.
        QuizActivity quiz = startBikeTest(false, true);
        clickLatestDialog(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(quiz.isFinishing());

        // The positive button reloads; the pager then holds every question plus the result page.
        quiz = startBikeTest(false, true);
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertFalse(quiz.isFinishing());
        assertTrue(QuestionContainer.getInstance().isQuestionsLoaded());
        assertEquals(Constants.BIKE_QUESTION_NUMBER + 1, ((ViewPager) quiz.findViewById(R.id.viewPager)).getAdapter().getCount());
    }

    @Test
    public void reloadAfterALoadBrokenOffHoldsEachQuestionOnce() throws Exception {
        startBikeTest(false, true);
        // A corrupt row broke the load off after the first group's rows.
        livePools().get(0).addAll(pools.get(0));
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        // After the reload each group holds as many rows as its saved copy, so rows added before
        // the reload are not kept twice.
        for (int i = 0; i < pools.size(); i++) {
            assertEquals(pools.get(i).size(), livePools().get(i).size());
        }
    }

    @Test
    public void rotationDuringATestKeepsItsPagesToTheResult() throws Exception {
        QuizActivity quiz = startBikeTest(false, false);
        currentPage(quiz).getView().findViewById(R.id.aLayout).performClick();
        AppDriver.idle();
        ActivityController<QuizActivity> controller = ReflectionHelpers.getField(shadowOf(quiz), "controller");
        // Landscape with width and height swapped; controller.get then returns the rebuilt
        // activity.
        Configuration turned = new Configuration(quiz.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        turned.screenWidthDp = turned.screenHeightDp;
        turned.screenHeightDp = quiz.getResources().getConfiguration().screenWidthDp;
        controller.configurationChange(turned);
        AppDriver.idle();
        quiz = controller.get();
        // Page 0 was answered before turning. Since every page gets A, the good answer, 41/41
        // proves that the earlier answer survived the turn.
        for (int i = 0; i < Constants.BIKE_QUESTION_NUMBER; i++) {
            if (i > 0) {
                currentPage(quiz).getView().findViewById(R.id.aLayout).performClick();
                AppDriver.idle();
            }
            quiz.findViewById(R.id.buttonNext).performClick();
            AppDriver.idle();
        }
        assertEquals("41/41", text(quiz, R.id.tvResultText));
    }

    @Test
    public void practiceSwipesForwardOnlyWhenAnswered() throws Exception {
        QuizActivity quiz = startBikeTest(false, false);
        ViewPager pager = quiz.findViewById(R.id.viewPager);
        // A forward swipe is refused until the page is answered. Once page 0 is answered one swipe
        // reaches page 1, whose own blank answer blocks the next swipe, while swiping back is
        // allowed.
        drag(pager, 0.9f, 0.1f);
        assertEquals(0, pager.getCurrentItem());
        currentPage(quiz).getView().findViewById(R.id.aLayout).performClick();
        AppDriver.idle();
        drag(pager, 0.9f, 0.1f);
        assertEquals(1, pager.getCurrentItem());
        drag(pager, 0.9f, 0.1f);
        assertEquals(1, pager.getCurrentItem());
        drag(pager, 0.1f, 0.9f);
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void questionsWithFiveAnswersLayOutTheirFourCards() throws Exception {
        AppDriver.launch();
        // One shared instance, so the finally block can remove exactly it by identity.
        Answer fifth = new Answer("Egyik sem.", false, 0);
        // Questions with two or three answers are filled up to five too, so the first page has five.
        livePools().forEach(pool -> pool.forEach(q -> {
            while (q.getAnswers().size() < 5) {
                q.getAnswers().add(fifth);
            }
        }));
        try {
            View page = currentPage(startBikeTest(false, false)).getView();
            // One card on top (no anchor), each other one below a different card.
            Set<Integer> anchors = new HashSet<>();
            // getRule returns 0 when a card has no BELOW rule. Four distinct anchors including 0
            // mean one card on top, with each other card below a different one.
            for (int card : new int[]{R.id.aLayout, R.id.bLayout, R.id.cLayout, R.id.dLayout}) {
                anchors.add(((RelativeLayout.LayoutParams) page.findViewById(card).getLayoutParams()).getRule(RelativeLayout.BELOW));
            }
            assertEquals(4, anchors.size());
            assertTrue(anchors.contains(0));
        } finally {
            livePools().forEach(pool -> pool.forEach(q -> q.getAnswers().removeIf(a -> a == fifth)));
        }
    }

    @Test
    public void passFailRules() {
        // Bike passes at 30 points whatever the category; null (unanswered) entries count nothing.
        assertTrue(KTHelper.isSuccess(Question.TYPE.BIKE, 3, points(30, 11, true)).isSuccess());
        assertFalse(KTHelper.isSuccess(Question.TYPE.BIKE, 0, points(29, 12, true)).isSuccess());
        assertEquals(41, KTHelper.isSuccess(Question.TYPE.BIKE, 0, points(30, 11, true)).getMaxPoint());
        // A chosen category needs 85% of the points.
        assertTrue(KTHelper.isSuccess(Question.TYPE.AUTO, 2, points(34, 6, false)).isSuccess());
        assertFalse(KTHelper.isSuccess(Question.TYPE.MOTOR, 2, points(33, 7, false)).isSuccess());
        // All categories: cars and motorbikes need 65 points.
        assertTrue(KTHelper.isSuccess(Question.TYPE.AUTO, 0, points(65, 10, false)).isSuccess());
        assertTrue(KTHelper.isSuccess(Question.TYPE.MOTOR, 0, points(65, 10, false)).isSuccess());
        assertFalse(KTHelper.isSuccess(Question.TYPE.MOTOR, 0, points(64, 11, false)).isSuccess());
    }

    /** good one-point answers, wrong one-point answers, and optionally a null entry. */
    private static QuestionHelper[] points(int good, int wrong, boolean withUnanswered) {
        // points(30, 11, true) gives 42 slots: 30 good, 11 wrong, then a last slot left null.
        QuestionHelper[] points = new QuestionHelper[good + wrong + (withUnanswered ? 1 : 0)];
        for (int i = 0; i < good + wrong; i++) {
            points[i] = new QuestionHelper(1, i < good, null, null, 0);
        }
        return points;
    }

    /** Home's bike card, the pre-test screen (exam switch), then the slide that starts the test. */
    private QuizActivity startBikeTest(boolean exam, boolean noQuestions) throws Exception {
        main = AppDriver.launch();
        QuestionContainer c = QuestionContainer.getInstance();
        // Copied only on the first call in a test, so later calls cannot save lists already
        // edited.
        if (pools.isEmpty()) {
            livePools().forEach(pool -> pools.add(new ArrayList<>(pool)));
        }
        if (noQuestions) {
            // As after a load that read no rows.
            Field list = QuestionContainer.class.getDeclaredField("bicycleQuestionList");
            list.setAccessible(true);
            list.set(c, new ArrayList<Question>());
            livePools().forEach(List::clear);
        } else {
            // The draw then holds a picture (group 22) and the video (group 17) every time.
            c.getQuestion22().removeIf(q -> q.getImageLink().isEmpty());
            // Inactive questions go, those with a link sort first because false orders before
            // true, and the list is cut to BICYCLE_QUESTIONS_17_NUMBER so the draw takes all of
            // them.
            c.getQuestion17().removeIf(q -> !q.isActive());
            c.getQuestion17().sort(Comparator.comparing(q -> q.getImageLink().isEmpty()));
            c.getQuestion17().subList(Constants.BICYCLE_QUESTIONS_17_NUMBER, c.getQuestion17().size()).clear();
        }
        main.findViewById(R.id.imageContainer).performClick();
        AppDriver.idle();
        if (exam) {
            main.findViewById(R.id.switchLayout).performClick();
        }
        SlideToActView slide = main.findViewById(R.id.slideButtonToStart);
        // The listener is called directly instead of dragging the slider.
        slide.getOnSlideCompleteListener().onSlideComplete(slide);
        return (QuizActivity) AppDriver.follow(main);
    }

    private static List<List<Question>> livePools() {
        QuestionContainer c = QuestionContainer.getInstance();
        // The fixed order 15, 16, 17, 22 matches the index order of pools.
        return List.of(c.getQuestion15(), c.getQuestion16(), c.getQuestion17(), c.getQuestion22());
    }

    /** The current question page, once its picture (if any) has loaded. */
    private static QuestionFragment currentPage(QuizActivity quiz) throws InterruptedException {
        int current = ((ViewPager) quiz.findViewById(R.id.viewPager)).getCurrentItem();
        for (Fragment f : quiz.getSupportFragmentManager().getFragments()) {
            if (f instanceof QuestionFragment && f.getArguments().getInt(QuestionFragment.EXTRA_QUESTION_POSITION) == current) {
                String link = f.getArguments().<Question>getParcelable(QuestionFragment.EXTRA_QUESTION).getImageLink();
                // Polls at most 100 times, 50 ms of simulated time plus 5 ms of real sleep each.
                // Only links that are non-empty and not .mp4 are waited for, and the page is
                // returned even if loading never ends.
                for (int i = 0; i < 100 && !link.isEmpty() && !link.endsWith(".mp4") && !((QuestionFragment) f).isPictureLoadFinished(); i++) {
                    // Picasso's dispatcher hands results over on the simulated clock.
                    shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
                    Thread.sleep(5);
                }
                return (QuestionFragment) f;
            }
        }
        // Null when no question page matches the current position.
        return null;
    }

    /** A finger drag across the top of the pager (not on an answer), from and to fractions of its width. */
    private static void drag(View pager, float from, float to) throws InterruptedException {
        // Ten move events 20 ms apart, then the lift at 220 ms. On a 1000 px pager, a drag from
        // 0.9 to 0.1 runs from 900 to 100 in 80 px steps, at y = 10.
        long t = SystemClock.uptimeMillis();
        float y = 10;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from * pager.getWidth(), y, 0));
        for (int i = 1; i <= 10; i++) {
            float x = (from + (to - from) * i / 10) * pager.getWidth();
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, to * pager.getWidth(), y, 0));
        AppDriver.idle();
    }

    private static void clickLatestDialog(int which) throws InterruptedException {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        AppDriver.idle();
    }

    private static int color(int colorRes) {
        return RuntimeEnvironment.getApplication().getColor(colorRes);
    }

    private static int color(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
