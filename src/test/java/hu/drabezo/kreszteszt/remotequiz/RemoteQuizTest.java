/*
 * Drives the app through Robolectric against the in-memory store of BackendServer. Most tests
 * grant a subscription and reach the pre-test screen with preTest, start a quiz with slide and
 * answer it with answerAll. They then check result texts, saved histories, posted results or
 * reloaded screens. These helpers must run in that order, since each takes the screen the previous
 * one left. The fragment and until helpers reach pager pages and wait on the looper clock for
 * picture loads. The last test calls KTHelper.isSuccess directly on arrays built by points.
 */
package hu.drabezo.kreszteszt.remotequiz;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ncorti.slidetoact.SlideToActView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import hu.drabezo.kreszteszt.AppDriver;
import hu.drabezo.kreszteszt.R;
import hu.drabezo.kreszteszt.activities.HistoryDetailsActivity;
import hu.drabezo.kreszteszt.activities.MainActivity;
import hu.drabezo.kreszteszt.activities.QuizActivity;
import hu.drabezo.kreszteszt.fragments.LeaderboardFragment;
import hu.drabezo.kreszteszt.fragments.QuestionFragment;
import hu.drabezo.kreszteszt.model.Answer;
import hu.drabezo.kreszteszt.model.History;
import hu.drabezo.kreszteszt.model.Question;
import hu.drabezo.kreszteszt.utils.KTHelper;
import hu.drabezo.kreszteszt.utils.QuestionHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Car and motor tests from the backend stand-in, as a signed-in user with a subscription (given by
 * test code on the stand-in) reaches them from Home: pre-test screen, download, quiz, result,
 * leaderboard post and the history details' reload.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteQuizTest {

    /**
     * Used to read string resources and to read back the saved histories through KTHelper.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before each test, so every test begins from the same AppDriver.returningUser() state.
     */
    @Before
    public void returningUser() throws Exception {
        AppDriver.returningUser();
    }

    @Test
    public void carTestIsDownloadedAndFinished() throws Exception {
        MainActivity main = preTest(Question.TYPE.AUTO, Duration.ofDays(3).plusHours(2));
        assertEquals("Autó", text(main, R.id.title));
        // With 3 days 2 hours left, the day and unit texts show only the largest whole unit,
        // dropping the 2 hours.
        assertEquals("3 nap", text(main, R.id.tvDay) + " " + text(main, R.id.tvUnit));

        QuizActivity quiz = slide(main);
        // The title counts pages from 1 over the 30 questions of a car test.
        assertEquals("1/30", text(quiz, R.id.title));
        // Passing wrong = 0 answers all 30 questions with card A, the good answer.
        List<Question> questions = answerAll(quiz, 0);
        TreeSet<Integer> groups = new TreeSet<>();
        for (Question question : questions) {
            groups.add(question.getGroupId());
            // The question text is also the assertion message, so a failure names the question
            // that holds the character.
            assertFalse(question.getQuestion(), question.getQuestion().contains("õ"));
            assertTrue(question.getAnswers().get(0).isGood() && !question.getAnswers().get(1).isGood());
            // The second answer's id is the question id times ten plus one, so question 12 would
            // carry answer 121.
            assertEquals(question.getQuestionId() * 10 + 1, question.getAnswers().get(1).getValaszId());
        }
        // The TreeSet drops repeated group ids, so 30 questions must span exactly 9 distinct
        // groups.
        assertEquals(9, groups.size());
        // All answers right give the full 75 points over 30 questions, so the questions cannot all
        // weigh the same.
        assertEquals("75/75", text(quiz, R.id.tvResultText));
        assertEquals(app.getString(R.string.test_success), text(quiz, R.id.details));
        // The finished run is first in the saved history list, with its type and all 30 questions.
        History run = KTHelper.getHistories(app).get(0);
        assertEquals(Question.TYPE.AUTO, run.getType());
        assertEquals(30, run.getQuestions().size());
    }

    @Test
    public void motorCategoryTestShowsItsPicturesAndNeeds85Percent() throws Exception {
        MainActivity main = preTest(Question.TYPE.MOTOR, Duration.ofHours(5).plusMinutes(30));
        assertEquals("Motor", text(main, R.id.title));
        // 5 hours 30 minutes left shows as hours, again without the remainder.
        assertEquals("5 óra", text(main, R.id.tvDay) + " " + text(main, R.id.tvUnit));
        ViewGroup display = main.findViewById(R.id.categorySelectDisplay);
        // The first child of the category display opens the dialog; picking cat_3 must update that
        // display's title, its orange icon and the description text.
        display.getChildAt(0).performClick();
        assertTrue(main.getCategoryDialog().isShown());
        main.getCategoryDialog().findViewById(R.id.cat_3).performClick();
        assertEquals(app.getString(R.string.cat_3), ((TextView) display.findViewById(R.id.title)).getText().toString());
        assertEquals(R.drawable.cat_3_orange, shadowOf(display.findViewById(R.id.icon).getBackground()).getCreatedFromResId());
        assertEquals(app.getString(R.string.pre_test_exam_custom), text(main, R.id.tvDescription));

        QuizActivity quiz = slide(main);
        // A single-category motor quiz here has 4 questions.
        assertEquals("1/4", text(quiz, R.id.title));
        // Only the first answer is wrong, so 3 right out of 4 gives the 75% checked below.
        List<Question> questions = answerAll(quiz, 1);
        for (int i = 0; i < questions.size(); i++) {
            assertEquals(3, questions.get(i).getGroupId());
            // Shipped pictures show; the one on the unreachable image server ends its load empty.
            ImageView picture = fragment(quiz, i).getView().findViewById(R.id.imageView);
            assertEquals(questions.get(i).isImageFromSource(), picture.getDrawable() != null);
            // Whether a picture loaded or not, its load has ended, so no page may still show its
            // progress layout.
            assertFalse(fragment(quiz, i).getView().findViewById(R.id.progressLayout).isShown());
        }
        // With one category the result shows as a percentage; 75% is below the 85% needed for one
        // category, so the run fails.
        assertEquals("75%", text(quiz, R.id.tvResultText));
        assertEquals(app.getString(R.string.test_failed), text(quiz, R.id.details));
    }

    @Test
    public void failedDownloadShowsTheErrorTextAndBackLeaves() throws Exception {
        MainActivity main = preTest(Question.TYPE.AUTO, Duration.ofMinutes(45).plusSeconds(30));
        // 45 minutes 30 seconds left shows as minutes.
        assertEquals("45 perc", text(main, R.id.tvDay) + " " + text(main, R.id.tvUnit));
        // The server no longer knows the session's token, so it answers the download with 401.
        BackendServer.store.accessTokens.clear();

        QuizActivity quiz = slide(main);
        // The quiz opens even though its download fails, showing the error text in place of the
        // pager.
        assertEquals(app.getString(R.string.error_msg), text(quiz, R.id.errorTextView));
        assertFalse(quiz.findViewById(R.id.viewPager).isShown());
        quiz.onBackPressed();
        assertTrue(quiz.isFinishing());
    }

    @Test
    public void examIsPostedAndTheBannerOpensTheLeaderboard() throws Exception {
        MainActivity main = preTest(Question.TYPE.AUTO, Duration.ofDays(7));
        // This pre-test switch is what the test relies on for the run to be posted when it ends.
        main.findViewById(R.id.switchLayout).performClick();
        QuizActivity quiz = slide(main);
        answerAll(quiz, 0);
        // The banner can appear only after the post returns, so the test waits for it rather than
        // checking at once.
        until(() -> quiz.findViewById(R.id.leaderboardBanner).isShown());

        // The store must hold one post, typed "car", with the full 75 points of a clean run.
        BackendServer.Result posted = BackendServer.store.results.get(0);
        assertEquals("car", posted.quizType);
        assertEquals(75, posted.reachedPoints);
        quiz.findViewById(R.id.leaderboardBanner).findViewById(R.id.link).performClick();
        assertTrue(quiz.isFinishing());
        ShadowActivity shadowQuiz = shadowOf(quiz);
        // Robolectric does not hand a finished activity's result back to its caller, so the quiz's
        // result code and intent are delivered to main by hand.
        shadowOf(main).receiveResult(quiz.getIntent(), shadowQuiz.getResultCode(), shadowQuiz.getResultIntent());
        AppDriver.idle();
        Fragment top = main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(top instanceof LeaderboardFragment);
        assertEquals(Question.TYPE.AUTO, top.getArguments().get("leaderboardType"));
        // The result must open the car leaderboard on its second tab, index 1.
        assertEquals(1, ((ViewPager) top.getView().findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void historyDetailsReloadTheRunsQuestionsInItsOrder() throws Exception {
        MainActivity main = preTest(Question.TYPE.AUTO, Duration.ofDays(7));
        List<Question> questions = answerAll(slide(main), 0);
        main.findViewById(R.id.menu_results).performClick();
        AppDriver.idle();
        RecyclerView list = main.findViewById(R.id.recycler_view);
        // The row at adapter position 1 is created and bound by hand, then clicked to open that
        // run's details.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(1));
        list.getAdapter().bindViewHolder(row, 1);
        row.itemView.performClick();
        Activity details = AppDriver.follow(main);

        assertTrue(details instanceof HistoryDetailsActivity);
        ListView reloaded = details.findViewById(R.id.listView);
        // The details list must hold the same number of questions, with the same ids and texts in
        // quiz order.
        assertEquals(questions.size(), reloaded.getAdapter().getCount());
        for (int i = 0; i < questions.size(); i++) {
            Question question = (Question) reloaded.getAdapter().getItem(i);
            assertEquals(questions.get(i).getQuestionId(), question.getQuestionId());
            assertEquals(questions.get(i).getQuestion(), question.getQuestion());
        }
    }

    @Test
    public void carReviewShowsThePassedQuestionsFromTheFirstWrongAnswer() throws Exception {
        MainActivity main = preTest(Question.TYPE.AUTO, Duration.ofDays(7));
        answerAll(slide(main), 0);
        History run = KTHelper.getHistories(app).get(0);
        // Cloning the array lets the edits below replace entries without touching the saved
        // history's own array.
        QuestionHelper[] points = run.getPoints().clone();
        // Question 4 becomes the first wrong answer, since every earlier one was answered right,
        // so the review opens there.
        points[4] = new QuestionHelper(1, false, null, null, 0);
        // A page with no helper (an unanswered question) opens too, with no report link.
        points[5] = null;
        // Review mode is started directly with the run's questions and the edited helpers.
        main.startActivity(new Intent(main, QuizActivity.class).putExtra("type", Question.TYPE.AUTO).putExtra("review", true)
                .putParcelableArrayListExtra("questions", run.getQuestions()).putExtra("points", points));
        QuizActivity review = (QuizActivity) AppDriver.follow(main);

        ViewPager pager = review.findViewById(R.id.viewPager);
        // 30 question pages plus one extra page give 31.
        assertEquals(31, pager.getAdapter().getCount());
        // The pager opens at index 4, which the title shows as 5/30.
        assertEquals(4, pager.getCurrentItem());
        assertEquals("5/30", text(review, R.id.title));
        View page = fragment(review, 4).getView();
        assertEquals(run.getQuestions().get(4).getQuestionId(), ((Question) fragment(review, 4).getArguments().getParcelable(QuestionFragment.EXTRA_QUESTION)).getQuestionId());
        // The wrong page shows its report layout, while the page with a null helper keeps it
        // invisible.
        assertEquals(View.VISIBLE, page.findViewById(R.id.reportLayout).getVisibility());
        assertEquals(View.INVISIBLE, fragment(review, 5).getView().findViewById(R.id.reportLayout).getVisibility());
    }

    @Test
    public void passMarkIs65PointsOverAllCategoriesAnd85PercentInOne() {
        // With one point per helper, 65 of 75 passes for cars in category 0, while 64 of 75 fails
        // for motors.
        assertTrue(KTHelper.isSuccess(Question.TYPE.AUTO, 0, points(65, 10)).isSuccess());
        assertFalse(KTHelper.isSuccess(Question.TYPE.MOTOR, 0, points(64, 11)).isSuccess());
        // In category 5, 17 of 20 is 85% and passes, while 16 of 20 is 80% and fails.
        assertTrue(KTHelper.isSuccess(Question.TYPE.MOTOR, 5, points(17, 3)).isSuccess());
        assertFalse(KTHelper.isSuccess(Question.TYPE.AUTO, 5, points(16, 4)).isSuccess());
    }

    /**
     * Signs in as a new user would (Home, car or motor card, sign-in card, Google stand-in), gives
     * the stand-in's user a subscription of that type lasting the given time, restarts the app so
     * the splash reloads the subscriptions, and chooses the type again: the pre-test screen.
     */
    private MainActivity preTest(Question.TYPE type, Duration left) throws Exception {
        // The first launch has no session, so choosing the type leads to sign-in.
        MainActivity main = (MainActivity) AppDriver.launch();
        main.onQuizTypeSelected(type);
        AppDriver.signIn(main);
        Instant now = Instant.now();
        // The user's record is read only after signIn; the product id names car or motor by type,
        // and the subscription runs from now to now plus left.
        BackendServer.store.users.get(AppDriver.GOOGLE_ID).subscriptions.add(new BackendServer.Subscription(
                "hu.drabezo.kreszteszt." + (type == Question.TYPE.AUTO ? "car" : "motor") + ".weekly.android", now, now.plus(left)));
        main = (MainActivity) AppDriver.launch();
        main.onQuizTypeSelected(type);
        AppDriver.idle();
        return main;
    }

    /** Slides the pre-test's start button and lets the quiz it opens load. */
    private QuizActivity slide(MainActivity main) throws Exception {
        SlideToActView slider = main.findViewById(R.id.slideButtonToStart);
        // Calls the slide listener directly instead of dragging the view.
        slider.getOnSlideCompleteListener().onSlideComplete(slider);
        return (QuizActivity) AppDriver.follow(main);
    }

    /**
     * Answers each question in turn, the first `wrong` ones wrongly (the stand-in lists the good
     * answer first, and card A shows the first answer), and returns the questions in quiz order.
     */
    private List<Question> answerAll(QuizActivity quiz, int wrong) throws Exception {
        ViewPager pager = quiz.findViewById(R.id.viewPager);
        List<Question> questions = new ArrayList<>();
        // The pager has one page more than there are questions, and that last page is not
        // answered.
        for (int i = 0; i < pager.getAdapter().getCount() - 1; i++) {
            QuestionFragment page = fragment(quiz, i);
            questions.add(page.getArguments().getParcelable(QuestionFragment.EXTRA_QUESTION));
            // Waits until the page's picture load has ended before answering.
            until(() -> !page.getView().findViewById(R.id.progressLayout).isShown());
            // Card B holds the second answer, the wrong one, and card A holds the good one.
            page.getView().findViewById(i < wrong ? R.id.bLayout : R.id.aLayout).performClick();
            if (quiz.isExam()) {
                // The pick is reported when the card's blink ends.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            } else {
                // Outside exam mode, the next button moves to the following page.
                quiz.findViewById(R.id.buttonNext).performClick();
            }
            AppDriver.idle();
        }
        return questions;
    }

    private static QuestionFragment fragment(QuizActivity quiz, int position) {
        ViewPager pager = quiz.findViewById(R.id.viewPager);
        // The cast expects a FragmentPagerAdapter whose pages are QuestionFragments.
        return (QuestionFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(position);
    }

    /** Lets the app run until the condition holds (pictures load on the picture library's threads). */
    private static void until(BooleanSupplier condition) throws Exception {
        // Gives at most 500 rounds of 100 ms, 50 seconds of looper time, before the final
        // assertion fails.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            // The picture library batches its results after a delay on the looper clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            AppDriver.idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static QuestionHelper[] points(int good, int bad) {
        // The first `good` helpers hold a correct answer and the rest a wrong one, so points(65,
        // 10) gives 75 entries, 65 of them good.
        QuestionHelper[] points = new QuestionHelper[good + bad];
        for (int i = 0; i < points.length; i++) {
            points[i] = new QuestionHelper(1, i < good, new Answer("", i < good, i), null, 0);
        }
        return points;
    }

    private static String text(Activity activity, int id) {
        // Works only on TextViews; any other view fails the cast.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
