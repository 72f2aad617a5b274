package hu.drabezo.kreszteszt.history;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

import backend.BackendServer;
import hu.drabezo.kreszteszt.AppDriver;
import hu.drabezo.kreszteszt.R;
import hu.drabezo.kreszteszt.activities.HistoryDetailsActivity;
import hu.drabezo.kreszteszt.activities.HistoryItemActivity;
import hu.drabezo.kreszteszt.activities.MainActivity;
import hu.drabezo.kreszteszt.fragments.HistoryFragment;
import hu.drabezo.kreszteszt.fragments.HomeFragment;
import hu.drabezo.kreszteszt.fragments.PreTestFragment;
import hu.drabezo.kreszteszt.model.Answer;
import hu.drabezo.kreszteszt.model.AutoQuestion;
import hu.drabezo.kreszteszt.model.BicycleQuestion;
import hu.drabezo.kreszteszt.model.History;
import hu.drabezo.kreszteszt.model.Question;
import hu.drabezo.kreszteszt.utils.AppContext;
import hu.drabezo.kreszteszt.utils.KTHelper;
import hu.drabezo.kreszteszt.utils.QuestionContainer;
import hu.drabezo.kreszteszt.utils.QuestionHelper;
import hu.drabezo.kreszteszt.utils.SuccessHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * History: runs saved in history.json (as QuizActivity saves them) are read at the app's start and
 * reached from the drawer's results row: list, run details, one question, report.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /**
     * The Robolectric application, used as the context for saving history and for reading the
     * expected strings and colors.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test, so each one starts from the state AppDriver.returningUser sets up,
     * before any history is saved or the app is launched.
     */
    @Before
    public void returningUser() throws Exception {
        AppDriver.returningUser();
    }

    @Test
    public void listGroupsRunsByDayNewestFirstWithVerdictOnLastFive() throws Exception {
        // Six runs saved out of order over three days. at(2, 0, 1), one minute past midnight,
        // still counts as day 2. The run at day 1 10:00 has one wrong answer, so it scores 28
        // instead of 30.
        KTHelper.saveHistory(app, Arrays.asList(bikeRun(at(2, 0, 1), 0, 0), bikeRun(at(1, 10, 0), 1, 0), bikeRun(at(3, 10, 0), 0, 0),
                bikeRun(at(1, 23, 59), 0, 0), bikeRun(at(3, 9, 0), 0, 0), bikeRun(at(2, 8, 0), 0, 0)));
        MainActivity main = openResults();

        // The single failed run is the oldest of six, so the newest five all passed and the
        // verdict is the last-five-ok text.
        TextView desc = main.findViewById(R.id.desc);
        assertEquals(app.getString(R.string.history_last_5_ok), desc.getText().toString());
        RecyclerView list = main.findViewById(R.id.recycler_view);
        List<String> rows = new ArrayList<>();
        // Every adapter position, headers included, is bound and flattened to text. texts puts a
        // space after each text, so header rows end in a space too.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            rows.add(texts(row(list, i)));
        }
        String ok = "Kerékpár Sikeres teszt 30/30 ";
        // Days come newest first, each under its date header, and runs within a day come newest
        // first too. On day 1 the 23:59 run comes before the failed 10:00 run.
        assertEquals(Arrays.asList("2024.03.03 ", ok, ok, "2024.03.02 ", ok, ok, "2024.03.01 ", ok,
                "Kerékpár Sikertelen teszt 28/30 "), rows);
        // Row 1 is the newest passed run with a green score, and row 8 is the failed run with a
        // red one.
        assertEquals(app.getColor(R.color.results_list_green), ((TextView) row(list, 1).findViewById(R.id.score)).getCurrentTextColor());
        assertEquals(app.getColor(R.color.question_answer_status_wrong), ((TextView) row(list, 8).findViewById(R.id.score)).getCurrentTextColor());
    }

    @Test
    public void emptyHistoryOffersTheThreeQuizCardsAndBackToHome() throws Exception {
        // No history is saved, so the list is empty and the no-result view is shown.
        MainActivity main = openResults();

        assertEquals(app.getString(R.string.history_no_item_desc), ((TextView) main.findViewById(R.id.desc)).getText().toString());
        assertTrue(main.findViewById(R.id.noResult).isShown());
        // Tapping the car card keeps the history fragment on top and shows its sign-in view
        // instead of starting a quiz.
        main.findViewById(R.id.autoCardView).performClick();
        assertTrue(((HistoryFragment) top(main)).getView().findViewById(R.id.signInDialogView).isShown());
        // The bike card replaces the fragment with PreTestFragment for the BIKE type.
        // AppDriver.idle lets the fragment transaction run first.
        main.findViewById(R.id.bikeCardView).performClick();
        AppDriver.idle();
        assertEquals(Question.TYPE.BIKE, top(main).getArguments().get(PreTestFragment.EXTRA_TYPE));
        main.findViewById(R.id.menu_results).performClick();
        AppDriver.idle();
        main.findViewById(R.id.backToHomeButton).performClick();
        AppDriver.idle();
        assertTrue(top(main) instanceof HomeFragment);
    }

    @Test
    public void bikeRunDetailsShowResultPassMarkDateAndQuestionStatus() throws Exception {
        // One wrong and one skipped answer of fifteen. The message gives 26 of 30 points, so each
        // question here is worth 2 points: 30 - 2 - 2 = 26.
        KTHelper.saveHistory(app, Collections.singletonList(bikeRun(at(1, 10, 5), 1, 1)));
        Activity details = openRun(openResults());

        assertEquals("2024.03.01. 10:05", text(details, R.id.date));
        assertEquals("Gyakorlás: Sikertelen teszt (Kerékpár)", text(details, R.id.contentTitle));
        assertEquals("Eredményed: 30 pontból 26. A sikeres vizsgához 30 pont kell.", text(details, R.id.message));
        ListView questions = details.findViewById(R.id.listView);
        // Row 0 is the wrong pick (wrong color), row 1 the skipped one (natural color) and row 2
        // onward the right ones (green).
        assertEquals(15, questions.getAdapter().getCount());
        assertEquals(app.getColor(R.color.question_answer_status_wrong), color(questionRow(questions, 0).findViewById(R.id.status)));
        assertEquals(app.getColor(R.color.question_answer_status_natural), color(questionRow(questions, 1).findViewById(R.id.status)));
        assertEquals(app.getColor(R.color.results_list_green), color(questionRow(questions, 2).findViewById(R.id.status)));
    }

    @Test
    public void singleQuestionShowsGoodAnswerGreenWrongPickRedAndExplanation() throws Exception {
        // Only the first question is wrong: answer 1 was picked.
        KTHelper.saveHistory(app, Collections.singletonList(bikeRun(at(1, 10, 5), 1, 0)));
        Activity details = openRun(openResults());
        questionRow(details.findViewById(R.id.listView), 0).performClick();
        Activity item = AppDriver.follow(details);

        assertTrue(item instanceof HistoryItemActivity);
        // bikeRun counts answer 0 as the right pick, and a run with none wrong scores 30/30, so
        // answer A is the good one. It is green next to the red picked answer B.
        assertEquals(app.getColor(R.color.question_answer_status_good), color(item.findViewById(R.id.answerStatusA)));
        assertEquals(app.getColor(R.color.question_answer_status_wrong), color(item.findViewById(R.id.answerStatusB)));
        assertTrue(item.findViewById(R.id.explainView).isShown());
        // The history view is read only: answer rows take no taps, and the report row stays hidden
        // on this bike run.
        assertFalse(item.findViewById(R.id.aLayout).hasOnClickListeners());
        assertFalse(item.findViewById(R.id.reportLayout).isShown());
    }

    @Test
    public void explanationWithMarkupOpensToTheHeightOfItsShownText() throws Exception {
        // The explanation holds three lines joined with br markup.
        Activity item = openFirstQuestion("", "Első sor<br>Második sor<br>Harmadik sor");
        TextView text = item.findViewById(R.id.explainTextView);
        // Tapping the card opens the explanation. A second of looper time lets its opening
        // animation finish.
        item.findViewById(R.id.baseCardView).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Measuring the text at its width with unspecified height gives the height of its
        // rendered, wrapped lines. The parent's layout height must equal that, so the opened box
        // fits the shown text and not the raw markup string.
        text.measure(View.MeasureSpec.makeMeasureSpec(text.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(text.getMeasuredHeight(), ((View) text.getParent()).getLayoutParams().height);
    }

    @Test
    public void bundledVideoThatCannotBeOpenedIsHiddenInsteadOfPlayedEmpty() throws Exception {
        // A video file name that cannot be opened leaves the player view GONE.
        Activity item = openFirstQuestion("video_hianyzo.mp4", "");
        assertEquals(View.GONE, item.findViewById(R.id.player).getVisibility());
    }

    @Test
    public void reportOnWrongCarQuestionMailsAScreenshot() throws Exception {
        // Two car questions worth one point each, the first answered wrongly. One of two gives the
        // 50% shown below, under the 85% needed.
        QuestionHelper[] points = {new QuestionHelper(1, false, new Answer("", false, 1011), null, 0),
                new QuestionHelper(1, true, new Answer("", true, 1040), null, 0)};
        KTHelper.saveHistory(app, Collections.singletonList(new History(Question.TYPE.AUTO, 1, at(1, 10, 5),
                new ArrayList<>(Arrays.asList(new AutoQuestion(101), new AutoQuestion(104))),
                KTHelper.isSuccess(Question.TYPE.AUTO, 1, points), points, true, false)));
        // Launched after saving, so the start reads this run. Signing in comes next because car
        // run details are reloaded from the backend.
        MainActivity main = (MainActivity) AppDriver.launch();
        signIn(main);
        main.findViewById(R.id.menu_results).performClick();
        Activity details = openRun(main);
        assertEquals("Gyakorlás: Sikertelen teszt (Alapfogalmak)", text(details, R.id.contentTitle));
        assertEquals("Eredményed: 50%. A sikerhez legalább 85% kell.", text(details, R.id.message));
        questionRow(details.findViewById(R.id.listView), 0).performClick();
        Activity item = AppDriver.follow(details);
        assertEquals(app.getColor(R.color.question_answer_status_wrong), color(item.findViewById(R.id.answerStatusB)));

        // The report row asks for confirmation first. Only the positive button sends the mail.
        item.findViewById(R.id.reportLayout).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.report_sure_msg), shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        // The mail intent arrives wrapped in a chooser. Its subject ends with question id 101, and
        // its attachment is a screenshot file written to the app's external files directory.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("[KreszTeszt] [Android] [v7.1.5] [101]", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        File shot = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(shot.isFile());
        assertEquals(app.getExternalFilesDir(null), shot.getParentFile());
    }

    @Test
    public void carRunWithoutSessionSaysTheLoginExpiredAndClosesDetails() throws Exception {
        // Without signIn there is no session, so opening the car run brings up the expired-token
        // dialog. Confirming it finishes the details activity.
        saveOneGoodCarRun();
        Activity details = openRun(openResults());

        AlertDialog expired = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.subscription_expired_token), shadowOf(expired).getMessage().toString());
        expired.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        assertTrue(details.isFinishing());
    }

    @Test
    public void carRunWhileTheServerIsUnreachableShowsTheErrorNotAnExpiredLogin() throws Exception {
        saveOneGoodCarRun();
        MainActivity main = (MainActivity) AppDriver.launch();
        signIn(main);
        main.findViewById(R.id.menu_results).performClick();
        // The port is read before stopping so the finally block restarts the server on the same
        // port, even when openRun throws, and later tests still reach it.
        int port = URI.create(System.getProperty("kreszteszt.rootUrl")).getPort();
        BackendServer.stop();
        try {
            openRun(main);
        } finally {
            BackendServer.start(port);
        }

        // With the server down, the general error text is shown rather than the expired-login
        // text.
        assertEquals(app.getString(R.string.error_msg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void runsShowWhenTheStartAsksForStorageInsteadOfLoading() throws Exception {
        // As on a device at targetSdk 34: no write-settings access, and the storage request unanswered.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        KTHelper.saveHistory(app, Collections.singletonList(bikeRun(at(1, 10, 5), 1, 0)));
        MainActivity main = openResults();

        // The start did request a permission, and the list still holds two items: the date header
        // and the one saved run.
        assertNotNull(shadowOf(main).getLastRequestedPermission());
        assertEquals(2, ((RecyclerView) main.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void verdictNeedsFiveRunsAndJudgesOnlyTheNewestFive() {
        // The verdict method is called on a bare fragment, with no activity attached.
        HistoryFragment fragment = new HistoryFragment();
        // Four runs are too few for a verdict, so the need-five text is returned.
        assertEquals(R.string.req_5_test, fragment.getDescriptionAboutLast5Test(results(true, true, true, true)));
        // Five runs with only the oldest failed give the maybe text.
        assertEquals(R.string.history_last_5_maybe, fragment.getDescriptionAboutLast5Test(results(false, true, true, true, true)));
        // Six runs, where the oldest passed and the newest five failed, give the failed text. The
        // sixth, oldest run is not judged.
        assertEquals(R.string.history_last_5_failed, fragment.getDescriptionAboutLast5Test(results(true, false, false, false, false, false)));
    }

    /**
     * A bike run of group 15's questions (question 6, which has no picture, first): the first wrong
     * ones picked wrongly, the next skipped ones left unanswered, the rest right.
     */
    private History bikeRun(long time, int wrong, int skipped) {
        AppContext.setContext(app);
        // The context is set before QuestionContainer is read. The list is copied, so the swap and
        // any later set do not touch the container's own list.
        ArrayList<Question> questions = new ArrayList<>(QuestionContainer.getInstance().getQuestion15().subList(0, 15));
        // Swapping positions 0 and 5 puts question 6 first, as the javadoc says.
        Collections.swap(questions, 0, 5);
        QuestionHelper[] points = new QuestionHelper[questions.size()];
        for (int i = 0; i < points.length; i++) {
            // With wrong = 1 and skipped = 1: i = 0 picks answer 1, i = 1 stays null, and every i
            // from 2 picks answer 0.
            Answer picked = i < wrong + skipped && i >= wrong ? null : questions.get(i).getAnswers().get(i < wrong ? 1 : 0);
            // A skipped question holds a null answer and is never counted good.
            points[i] = new QuestionHelper(questions.get(i).getPoint(), picked != null && picked.isGood(), picked, null, 0);
        }
        // The pass flag comes from KTHelper.isSuccess over these points.
        return new History(Question.TYPE.BIKE, 0, time, questions, KTHelper.isSuccess(Question.TYPE.BIKE, 0, points), points, true, false);
    }

    /** Saves a single car run of one well answered question, whose details reload it from the backend. */
    private void saveOneGoodCarRun() throws Exception {
        // One good answer, so the run passes. Its group id is 0.
        QuestionHelper[] points = {new QuestionHelper(1, true, new Answer("", true, 1010), null, 0)};
        KTHelper.saveHistory(app, Collections.singletonList(new History(Question.TYPE.AUTO, 0, at(1, 10, 5),
                new ArrayList<>(Collections.singletonList(new AutoQuestion(101))),
                KTHelper.isSuccess(Question.TYPE.AUTO, 0, points), points, true, false)));
    }

    /** Saves a bike run whose first question shows this picture or video and explanation; opens that question. */
    private Activity openFirstQuestion(String kep, String explanation) throws Exception {
        // A run with no wrong answers. Question 0 is replaced by a copy that keeps every field
        // except the picture or video name and the explanation.
        History run = bikeRun(at(1, 10, 5), 0, 0);
        Question q = run.getQuestions().get(0);
        run.getQuestions().set(0, new BicycleQuestion(q.getQuestionId(), q.getQuestion(), kep, q.getTime(), q.getPoint(),
                explanation, true, q.getAnswers(), q.getGroupId(), true));
        KTHelper.saveHistory(app, Collections.singletonList(run));
        Activity details = openRun(openResults());
        questionRow(details.findViewById(R.id.listView), 0).performClick();
        return AppDriver.follow(details);
    }

    /** Runs oldest first, one per pass flag. */
    private static List<History> results(boolean... passed) {
        List<History> runs = new ArrayList<>();
        for (int i = 0; i < passed.length; i++) {
            // The time is the index, so list order is oldest first. Each run has no questions and
            // a fixed SuccessHelper(30, 0, passed).
            runs.add(new History(Question.TYPE.BIKE, 0, i, null, new SuccessHelper(30, 0, passed[i]), null, true, false));
        }
        return runs;
    }

    private static long at(int day, int hour, int minute) {
        // GregorianCalendar counts months from zero, so 2 is the third month. The time is in the
        // default time zone.
        return new GregorianCalendar(2024, 2, day, hour, minute).getTimeInMillis();
    }

    private MainActivity openResults() throws Exception {
        MainActivity main = (MainActivity) AppDriver.launch();
        main.findViewById(R.id.menu_results).performClick();
        AppDriver.idle();
        return main;
    }

    /** Opens the list's first run (row 0 is its date header). */
    private static Activity openRun(MainActivity main) throws Exception {
        AppDriver.idle();
        // Position 1, because position 0 is the date header. AppDriver.follow then returns the
        // activity the tap started.
        row(main.findViewById(R.id.recycler_view), 1).performClick();
        Activity details = AppDriver.follow(main);
        assertTrue(details instanceof HistoryDetailsActivity);
        return details;
    }

    /** The row view the list's adapter binds for a position, as the list shows it. */
    private static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // Creates and binds a fresh holder, so any position can be read without scrolling. The
        // view is never attached to the list.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static View questionRow(ListView list, int position) {
        // With no view to reuse, the adapter inflates a new row on every call.
        return list.getAdapter().getView(position, null, list);
    }

    private static int color(View view) {
        // Status colors are read from a ColorDrawable background. Any other background would fail
        // the cast.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Depth first. Each TextView adds its text and a space; any other non-group view adds nothing.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    private static Fragment top(MainActivity main) {
        // The fragment currently shown in MainActivity's container.
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Signs in through the drawer's profile row and the Google sign-in stand-in. */
    private void signIn(MainActivity main) throws Exception {
        BackendServer.store = new BackendServer.Store();
        main.findViewById(R.id.menu_profile).performClick();
        AppDriver.idle();
        AppDriver.signIn(main);
    }
}
