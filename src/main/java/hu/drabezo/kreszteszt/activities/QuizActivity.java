/*
 * Runs one quiz session: it reads the launch extras, gets its questions and shows them in a
 * swipe-locked ViewPager as one QuestionFragment per question followed by a single ResultFragment.
 * BIKE questions are drawn at random from the in-memory QuestionContainer, AUTO and MOTOR
 * questions arrive through downloadFinished from an async task, and a review reuses the questions
 * and points passed in. questionList, points and fragments share indices, so page i is question i
 * and page questionList.size() is the result page. Each pick stores a QuestionHelper at the
 * current page's index; in exam mode it also advances the pager, and a timer expiry records a null
 * answer. Selecting the result page hands it the points and, outside review, appends the session
 * to the saved history.
 */
package hu.drabezo.kreszteszt.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import hu.drabezo.kreszteszt.R;
import hu.drabezo.kreszteszt.adapters.QuizAdapter;
import hu.drabezo.kreszteszt.asynctasks.LoadQuestionsAsyncTask;
import hu.drabezo.kreszteszt.asynctasks.ReloadBikeQuestionsAsyncTask;
import hu.drabezo.kreszteszt.controller.ActionBarHandler;
import hu.drabezo.kreszteszt.controller.ActionBarType;
import hu.drabezo.kreszteszt.controller.LeaderboardBannerController;
import hu.drabezo.kreszteszt.controller.OnTimerFinished;
import hu.drabezo.kreszteszt.controller.ReloadBikeQuestionsController;
import hu.drabezo.kreszteszt.controller.TimerController;
import hu.drabezo.kreszteszt.fragments.QuestionFragment;
import hu.drabezo.kreszteszt.fragments.ResultFragment;
import hu.drabezo.kreszteszt.interfaces.BannerLinkClickListener;
import hu.drabezo.kreszteszt.interfaces.PickAnswer;
import hu.drabezo.kreszteszt.interfaces.QuizController;
import hu.drabezo.kreszteszt.interfaces.QuizNextButtonController;
import hu.drabezo.kreszteszt.interfaces.ReportController;
import hu.drabezo.kreszteszt.interfaces.SnackbarController;
import hu.drabezo.kreszteszt.model.Answer;
import hu.drabezo.kreszteszt.model.History;
import hu.drabezo.kreszteszt.model.Question;
import hu.drabezo.kreszteszt.utils.Constants;
import hu.drabezo.kreszteszt.utils.KTHelper;
import hu.drabezo.kreszteszt.utils.QuestionContainer;
import hu.drabezo.kreszteszt.utils.QuestionHelper;
import hu.drabezo.kreszteszt.utils.RandomSequence;
import hu.drabezo.kreszteszt.utils.SuccessHelper;
import hu.drabezo.kreszteszt.views.banner.BannerView;
import hu.drabezo.kreszteszt.views.viewpager.SwipeLockedViewPager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class QuizActivity extends AppCompatActivity implements PickAnswer, QuizController, QuizNextButtonController,
        SnackbarController, ReportController, OnTimerFinished, LeaderboardBannerController {

    private static final String TAG = "QuizActivity";

    /**
     * Shown while the bike questions are being reloaded; its visibility is tracked by isLoading.
     */
    private ProgressBar progressBar;
    private SwipeLockedViewPager viewPager;
    private TextView errorTextView;
    /**
     * Either taken from the extras for a review, built by getQuestions for BIKE, or replaced by
     * downloadFinished.
     */
    private ArrayList<Question> questionList;
    /**
     * Question pages followed by the result page, so its size is questionList.size() + 1 once the
     * pager is set up; stays null until then, which onBackPressed uses to just finish.
     */
    private List<Fragment> fragments;
    /**
     * True while the progress bar is visible; onBackPressed then leaves directly instead of
     * asking.
     */
    private boolean isLoading;
    /**
     * Set by showErrorTextView; like isLoading, it makes the back press skip the quiz logic.
     */
    private boolean isError;
    private boolean isExam;
    private boolean isReview;
    private boolean isMock;
    private boolean isFromHistory;
    private boolean isInternetLogic;
    /**
     * Set by startTimer; the back dialog's "no" answer only restarts the timer when this is true.
     */
    private boolean isTimerAlreadyStarted;
    private int category;
    private Question.TYPE quizType;
    /**
     * Parallel to questionList: entry i stays null until question i is answered, and must be at
     * least as long as questionList because getFragments reads points[i] for every question.
     */
    private QuestionHelper[] points;
    private ActionBarHandler actionBarHandler;
    private TimerController timerController;
    private DrawerLayout drawerLayout;
    /**
     * One-based number shown in the first title; a review raises it to the first wrong question,
     * e.g. first wrong answer at index 2 gives "3/N".
     */
    private int firstQuestionNumber;
    private BannerView leaderboardBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz);
        errorTextView = findViewById(R.id.errorTextView);
        viewPager = findViewById(R.id.viewPager);
        progressBar = findViewById(R.id.progressBar);
        drawerLayout = findViewById(R.id.drawer_layout);
        leaderboardBanner = findViewById(R.id.leaderboardBanner);
        init();
    }

    private void init() {
        leaderboardBanner.setVisibility(View.GONE);
        // Hands control back to the calling activity with result code 9003 and extras asking it to
        // show the leaderboards for this quiz type, then closes this screen.
        leaderboardBanner.setOnClickListener(new BannerLinkClickListener() {
            @Override
            public void onClick() {
                Intent intent = new Intent();
                intent.putExtra("showLeaderboards", true);
                intent.putExtra("leaderboardType", quizType);
                setResult(9003, intent);
                finish();
            }
        });
        this.isLoading = false;
        this.isError = false;
        this.firstQuestionNumber = 1;
        // processExtras must run first because quizType, isReview and the passed questions choose
        // the branch below, and the action bar must exist before initTimer asks it for the timer
        // view.
        processExtras();
        setupActionBar();
        initTimer();
        // BIKE questions come from the in-memory QuestionContainer. AUTO and MOTOR are fetched by
        // an async task that calls downloadFinished. A review of an AUTO or MOTOR quiz loads
        // nothing and shows the questions and points passed in the extras.
        if (quizType == Question.TYPE.BIKE) {
            processBikeQuestions();
        } else if ((quizType == Question.TYPE.AUTO || quizType == Question.TYPE.MOTOR) && !isReview) {
            new LoadQuestionsAsyncTask(this, quizType, category)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (isReview && questionList != null && points != null) {
            // isFromResume is true so the points from the extras are kept instead of being
            // replaced by an empty array.
            downloadFinished(questionList, true);
        }
    }

    /**
     * With the container loaded it draws a fresh random set and builds the pager; otherwise it
     * asks whether to retry the reload or leave the screen.
     */
    private void processBikeQuestions() {
        if (QuestionContainer.getInstance().isQuestionsLoaded()) {
            getQuestions();
            setupViewPager();
            if (isExam) {
                setupExam();
            } else {
                setupPractice();
            }
        } else {
            KTHelper.showAlertDialogWithoutTitle(QuizActivity.this,
                    R.string.no_bike_questions_alert_msg, R.string.again, R.string.next_time,
                    reloadBikeQuestionsOnClick(), (dialogInterface, i) -> {
                        finish();
                    });
        }
    }

    /**
     * The retry runs ReloadBikeQuestionsAsyncTask and, when it finishes, calls
     * processBikeQuestions again, so the same dialog comes back if the container is still not
     * loaded.
     */
    private DialogInterface.OnClickListener reloadBikeQuestionsOnClick() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                new ReloadBikeQuestionsAsyncTask(new ReloadBikeQuestionsController() {
                    @Override
                    public void start() {
                        showLoadingIndicator();
                    }

                    @Override
                    public void finish() {
                        hideProgressIndicator();
                        processBikeQuestions();
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        };
    }

    public void downloadFinished(List<Question> results) {
        downloadFinished(results, false);
    }

    /**
     * A fresh download sizes points to the result count with every entry null; a review passes
     * true so the points it already has survive.
     */
    public void downloadFinished(List<Question> results, boolean isFromResume) {
        errorTextView.setVisibility(View.GONE);
        questionList = new ArrayList<>();
        questionList.addAll(results);
        if (!isFromResume) {
            points = new QuestionHelper[questionList.size()];
        }
        setupViewPager();
        if (isExam) {
            setupExam();
        } else {
            setupPractice();
        }
    }

    private void initTimer() {
        // The timer renders into the action bar's timer view, and this activity is notified when
        // it runs out.
        timerController = new TimerController(this, this.actionBarHandler.getTimer());
        timerController.setOnTimerFinished(this);
    }

    @Override
    public void startTimer() {
        isTimerAlreadyStarted = true;
        timerController.start();
    }

    @Override
    public void pauseTimer() {
        timerController.stop();
    }

    @Override
    public void showError(int error) {
        KTHelper.showSnackbar(viewPager, error);
    }

    private void restartTimer() {
        this.timerController.restart();
    }

    private void setupPractice() {
        // Practice shows the position, e.g. "1/20" for twenty questions, but never the timer.
        this.actionBarHandler.changeTitle(firstQuestionNumber + "/" + questionList.size());
        this.timerController.hide();
    }

    /**
     * Slide to the next question.
     */
    private View.OnClickListener goToNextQuestion() {
        // In review it jumps to the next page with a wrong answer; when none is left it stops an
        // exam timer and either closes (opened from history) or shows the result page at index
        // points.length. Otherwise it moves one page forward, and one past the last question lands
        // on the ResultFragment. For example, in review on page 3 with points[4] good and
        // points[5] wrong, it jumps straight to page 5.
        return v -> {
            int nextItem = viewPager.getCurrentItem() + 1;
            if (isReview) {
                for (int i = nextItem; i < this.points.length; i++) {
                    QuestionHelper currentPoint = this.points[i];
                    if (!currentPoint.isGood()) {
                        viewPager.setCurrentItem(i);
                        return;
                    }
                }

                if (isExam) {
                    this.timerController.stop();
                }

                if (isFromHistory) {
                    finish();
                } else {
                    viewPager.setCurrentItem(this.points.length);
                }
                return;
            }

            // Stays null when the next page is the result page.
            Question nextQuestion = null;
            if (nextItem < questionList.size()) {
                nextQuestion = questionList.get(nextItem);
            }

            if (nextItem < questionList.size()) {
                viewPager.setCurrentItem(nextItem);
            } else {
                if (isExam) {
                    this.timerController.stop();
                }
                viewPager.setCurrentItem(nextItem);
            }

            // isAnswered(nextItem) checks the page just moved to; only image-free answered
            // questions show the next button here, since image pages settle the button in
            // onPageSelected.
            if (nextQuestion != null && (nextQuestion.getImageLink() == null || nextQuestion.getImageLink().equals("")) && isAnswered(nextItem)) {
                showNextButton();
            } else {
                // isAnswered() without an index reads the pager's current item, which
                // setCurrentItem above has just changed.
                if (nextItem < this.points.length) {
                    if (!isAnswered()) {
                        hideNextButton(SwipeLockedViewPager.SwipeDirection.left);
                    }
                } else {
                    hideNextButton(SwipeLockedViewPager.SwipeDirection.left);
                }
            }
        };
    }

    public void showErrorTextView() {
        showErrorTextView(R.string.error_msg);
    }

    /**
     * Replaces the pager with the message; isError then lets the back button leave without the
     * exit dialog.
     */
    public void showErrorTextView(int message) {
        this.isError = true;
        this.errorTextView.setVisibility(View.VISIBLE);
        this.errorTextView.setText(message);
        this.viewPager.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // When the video player consumes the back press, nothing else happens.
        if (JCVideoPlayer.backPress()) {
            return;
        }

        if (this.isLoading || isError) {
            super.onBackPressed();
            return;
        }

        int actualPage = viewPager.getCurrentItem();

        if (this.fragments == null) {
            finish();
            return;
        }

        Fragment currentFragment = this.fragments.get(actualPage);

        // Leaving from the result page needs no confirmation; an exam timer is stopped first.
        if (currentFragment instanceof ResultFragment) {
            if (isExam) {
                this.timerController.stop();
            }
            finish();
            return;
        }

        // In review the back button walks to the previous wrong answer, e.g. from page 6 with
        // points[4] wrong it goes to 4, and asks before leaving only when none is left.
        if (isReview) {
            for (int i = actualPage - 1; i >= 0; i--) {
                if (!this.points[i].isGood()) {
                    viewPager.setCurrentItem(i);
                    return;
                }
            }

            showFinishedAlert();
            return;
        }

        // The timer is paused while the confirmation dialog is open; "yes" finishes and "no"
        // resumes it only if it had been started.
        pauseTimer();

        KTHelper.showAlertDialog(this, R.string.exit, R.string.sure_exit, R.string.yes, R.string.no,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (isExam) {
                            timerController.stop();
                        }
                        finish();
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (isTimerAlreadyStarted) {
                            restartTimer();
                        }
                    }
                }
        );
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A live exam keeps its clock only while the activity is in the foreground; reviews and
        // practice are left alone.
        if (!isReview && isExam) {
            pauseTimer();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isReview && isExam) {
            restartTimer();
        }
    }

    /**
     * Asks the user to confirm leaving once no earlier wrong answer is left in review mode.
     */
    private void showFinishedAlert() {
        // The negative button gets no listener, so "no" only closes the dialog.
        KTHelper.showAlertDialog(this, R.string.exit, R.string.sure_exit, R.string.yes, R.string.no,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (isExam) {
                            timerController.stop();
                        }
                        finish();
                    }
                },
                null
        );
    }

    /**
     * Setup exam.
     */
    private void setupExam() {
        this.actionBarHandler.changeTitle(firstQuestionNumber + "/" + this.questionList.size());
    }

    /**
     * Setting up the viewpager.
     */
    private void setupViewPager() {
        // The offscreen limit equals the question count, so from any page all question pages and
        // the result page fall within it and the pager keeps their fragments instead of recreating
        // them.
        this.fragments = getFragments();
        this.viewPager.setAdapter(new QuizAdapter(getSupportFragmentManager(), this.fragments));
        this.viewPager.setOnPageChangeListener(getPagerChangeListener());
        int pageCount = this.questionList.size();
        this.viewPager.setOffscreenPageLimit(pageCount);
        // A review opens on the first wrong answer rather than on page 0; with no wrong answer it
        // stays on page 0 and firstQuestionNumber stays 1.
        if (this.isReview) {
            for (int i = 0; i < this.points.length; i++) {
                QuestionHelper currentPoint = this.points[i];
                if (!currentPoint.isGood()) {
                    viewPager.setCurrentItem(i);
                    this.firstQuestionNumber = i + 1;
                    break;
                }
            }
        } else {
            // Page 0 is mocked directly here; later pages are mocked from onPageSelected.
            if (isMock) {
                // preview first
                mock(0);
            }
            viewPager.setCurrentItem(0);
        }
    }

    private void mock(int actualPage) {
        // Callers must pass a question page index, because the result page would fail this cast;
        // onPageSelected returns for the result page before it reaches mock.
        QuestionFragment actualFragment = (QuestionFragment) this.fragments.get(actualPage);
        if (actualFragment != null) {
            actualFragment.mock();
        }
    }

    private ViewPager.OnPageChangeListener getPagerChangeListener() {
        return new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // An index at or past questionList.size() is the result page.
                if (questionList.size() <= i) {
                    final ResultFragment resultFragment = getResultFragment();
                    // Without its result fragment the activity restarts from the splash screen.
                    if (resultFragment == null) {
                        startActivity(new Intent(QuizActivity.this, SplashActivity.class));
                        finish();
                        return;
                    }
                    resultFragment.setPoints(points, category, isExam, isReview);
                    // SwipeDirection.none locks the pager on the result page.
                    hideNextButton(SwipeLockedViewPager.SwipeDirection.none);
                    actionBarHandler.changeTitle(R.string.result_page_title);

                    if (!isReview) {
                        try {
                            // Only a fresh quiz is saved; an IOException is printed and the result
                            // page still shows.
                            saveResultToHistory();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (isFromHistory) {
                            finish();
                        }
                    }

                    return;
                }
                if (isMock) {
                    final int finalIndex = i;
                    // The mock runs 200 ms later, posted to the main thread.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> mock(finalIndex), 200);
                }
                if (isReview) {
                    QuestionHelper questionHelper = points[i];

                    // Correct answers are skipped in review, so only wrong ones are ever shown.
                    if (questionHelper.isGood()) {
                        // skip good one
                        goToNextQuestion().onClick(null);
                        return;
                    }
                }

                String title = (i + 1) + "/" + questionList.size();

                actionBarHandler.changeTitle(title);
                if (!isExam) {
                    timerController.hide();
                }

                Question question = null;
                if (i < questionList.size()) {
                    question = questionList.get(i);
                }

                if (question != null && ((question.getImageLink() == null || question.getImageLink().equals("")) && isAnswered())) {
                    showNextButton();
                } else {
                    hideNextButton(SwipeLockedViewPager.SwipeDirection.left);
                }

                // Every page change pauses the timer; it runs again only through startTimer or
                // restartTimer.
                pauseTimer();
                Fragment currentFragment = null;

                if (i < fragments.size()) {
                    currentFragment = QuizActivity.this.fragments.get(i);
                }

                // An unfinished picture is loaded on selection, and a review reloads it every
                // time.
                if (currentFragment != null && currentFragment instanceof QuestionFragment) {
                    QuestionFragment questionFragment = (QuestionFragment) currentFragment;
                    if (!questionFragment.isPictureLoadFinished()) {
                        questionFragment.loadPicture();
                    } else {
                        if (isReview) {
                            questionFragment.loadPicture();
                        }
                    }

                    // Review pages and answered pages always get the next button, even image pages
                    // hidden just above.
                    if (isReview || isAnswered()) {
                        showNextButton();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        };
    }

    private void saveResultToHistory() throws IOException {
        // The history type comes from the first question, so the list must not be empty here.
        Question.TYPE historyType = questionList.get(0).getType();
        long finishTime = new Date().getTime();
        SuccessHelper successHelper = KTHelper.isSuccess(quizType, category, points);

        List<History> histories = KTHelper.getHistories(this);
        // The entry holds the whole session: questions, points, the success verdict from
        // KTHelper.isSuccess and the finish time in milliseconds.
        histories.add(new History(historyType, category, finishTime, questionList, successHelper, points, true, isExam));

        // The in-memory list is updated first, then the same list is persisted by saveHistory,
        // which may throw the IOException this method declares.
        KTHelper.setHistories(histories);
        KTHelper.saveHistory(this, histories);
    }

    private void setupActionBar() {
        this.actionBarHandler = new ActionBarHandler(this, null);
        this.actionBarHandler.changeElementsOnActionBar(ActionBarType.BackWithTitleAndTimer);
        // The action bar's next button follows the same path as the in-page next action.
        this.actionBarHandler.setOnNextButtonClickedListener(() -> goToNextQuestion().onClick(null));
        this.actionBarHandler.changeBackButtonText(R.string.exit);
    }

    private void processExtras() {
        Bundle bundle = getIntent().getExtras();
        // With no extras every flag stays false and quizType stays null, so init loads nothing.
        if (bundle != null) {
            quizType = (Question.TYPE) bundle.get("type");
            isExam = bundle.getBoolean("isExam");
            category = bundle.getInt("category");
            isReview = bundle.getBoolean("review");
            isMock = bundle.getBoolean("mock");
            isFromHistory = bundle.getBoolean("isFromHistory", false);
            this.questionList = bundle.getParcelableArrayList("questions");
            isInternetLogic = bundle.getBoolean("isInternetLogic");
            Parcelable[] tmpPoints = (Parcelable[]) bundle.get("points");
            if (tmpPoints != null) {
                // The parcelables are copied into a QuestionHelper[]; Arrays.copyOf with a target
                // type throws ArrayStoreException if any element is of another type.
                points = Arrays.copyOf(tmpPoints, tmpPoints.length, QuestionHelper[].class);
            }
        }
    }

    /**
     * Set question & answers to the viewpager.
     *
     * @return the List of the viewpager questionFragments
     */
    private ArrayList<Fragment> getFragments() {
        // The ResultFragment is added last, at index questionList.size(), which getResultFragment
        // and onPageSelected rely on.
        ArrayList<Fragment> fragments = new ArrayList<>();

        for (int i = 0; i < questionList.size(); i++) {
            fragments.add(QuestionFragment.getInstance(questionList.get(i), points[i], i));
        }

        fragments.add(new ResultFragment());

        return fragments;
    }

    private void getQuestions() {
        // A review that already has its questions and points keeps them unchanged.
        if (isReview && (questionList != null && points != null)) {
            return;
        }
        if (questionList != null) {
            questionList.clear();
        }

        ArrayList<Question> question15List = QuestionContainer.getInstance().getQuestion15();
        ArrayList<Question> question16List = QuestionContainer.getInstance().getQuestion16();
        ArrayList<Question> question17List = QuestionContainer.getInstance().getQuestion17();
        ArrayList<Question> question22List = QuestionContainer.getInstance().getQuestion22();

        // Only BIKE quizzes reach this method, so BIKE_QUESTION_NUMBER sets the points length and
        // must be at least the number of questions drawn below.
        int questionNumber = (quizType == Question.TYPE.BIKE) ? Constants.BIKE_QUESTION_NUMBER : 0;
        // rnd 10 from q15
        for (int i = 0; i < Constants.BICYCLE_QUESTIONS_15_NUMBER; i++) {
            Question q15 = null;
            // Each draw repeats random picks until it finds an active question not yet chosen, so
            // every pool must hold enough such questions for its count or the loop never ends.
            while (q15 == null || isAdded(q15)) {
                int random = new Random().nextInt(question15List.size());
                q15 = question15List.get(random);
            }
            addQuestion(q15);
        }

        // rnd 1 from q22
        Question q22 = null;
        while (q22 == null || isAdded(q22)) {
            int random = new Random().nextInt(question22List.size());
            q22 = question22List.get(random);
        }
        addQuestion(q22);

        // rnd 4 from q16
        for (int i = 0; i < Constants.BICYCLE_QUESTIONS_16_NUMBER; i++) {
            Question q16 = null;
            while (q16 == null || isAdded(q16)) {
                int random = new Random().nextInt(question16List.size());
                q16 = question16List.get(random);
            }
            addQuestion(q16);
        }

        // rnd 10 from q17
        for (int i = 0; i < Constants.BICYCLE_QUESTIONS_17_NUMBER; i++) {
            Question q17 = null;
            while (q17 == null || isAdded(q17)) {
                int random = new Random().nextInt(question17List.size());
                q17 = question17List.get(random);
            }
            addQuestion(q17);
        }

        // The answers start empty, all null, for the freshly drawn set.
        points = new QuestionHelper[questionNumber];
    }

    private void addQuestion(Question question) {
        if (questionList == null) {
            questionList = new ArrayList<>();
        }
        questionList.add(question);
    }

    /**
     * Inactive questions count as already added so the draw loops never choose them; duplicates
     * are found by object identity, not by equals.
     */
    private boolean isAdded(Question question) {
        if (questionList == null) {
            questionList = new ArrayList<>();
        }
        if (!question.isActive()) {
            return true;
        }
        for (Question q: questionList) {
            if (q == question) {
                return true;
            }
        }
        return false;
    }

    private ResultFragment getResultFragment() {
        return (ResultFragment) this.fragments.get(questionList.size());
    }

    //******************************** ANSWER PART ********************************

    /**
     * Whether the picked answer is a correct one.
     */
    private boolean isGoodAnswer(Answer answer) {
        // A null answer, as recorded on timeout, counts as wrong.
        if (answer == null) {
            return false;
        }
        return answer.isGood();
    }

    @Override
    public void pickAnswer(Question question, Answer answer, RandomSequence randomSequence) {
        int currentPage = viewPager.getCurrentItem();

        // The record holds the question's point value, whether it was right, the answer, the
        // answer order shown and the seconds since the timer started.
        QuestionHelper helper = new QuestionHelper(question.getPoint(), isGoodAnswer(answer), answer, randomSequence, this.timerController.getSecondsAfterStart());
        // The bound check ignores picks made while the result page is current.
        if (currentPage < points.length) {
            points[currentPage] = helper;
        }

        // In an exam a pick advances at once, so an exam answer cannot be changed afterwards.
        if (isExam) {
            goToNextQuestion().onClick(null);
        }
    }

    private boolean isAnswered(int actualPage) {
        // Pages past the points array, such as the result page, count as unanswered.
        if (points.length <= actualPage) {
            return false;
        }

        return points[actualPage] != null;
    }

    private QuestionFragment getCurrentQuestionFragment() {
        if (viewPager == null) {
            return null;
        }
        int currentPage = viewPager.getCurrentItem();

        // Returns null on the result page and for any out-of-range index.
        if (currentPage >= fragments.size()) {
            return null;
        }

        Fragment fragment = fragments.get(currentPage);

        if (fragment != null && fragment instanceof QuestionFragment) {
            return (QuestionFragment) fragment;
        }
        return null;
    }

    //**************************** COMMONS ****************************

    public void showLoadingIndicator() {
        // While the bike questions reload, isLoading makes back leave without the exit dialog.
        this.isLoading = true;
        this.progressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgressIndicator() {
        this.isLoading = false;
        this.progressBar.setVisibility(View.GONE);
    }

    @Override
    public boolean isExam() {
        return isExam;
    }

    @Override
    public boolean isAnswered() {
        int currentPage = viewPager.getCurrentItem();
        // Uses the same bound as isAnswered(int), so the result page reports false.
        return currentPage < points.length && points[currentPage] != null;
    }

    @Override
    public boolean isReview() {
        return isReview;
    }

    @Override
    public void nextQuestion() {
        goToNextQuestion().onClick(null);
    }

    @Override
    public boolean isTimerAlreadyStarted() {
        return isTimerAlreadyStarted;
    }

    @Override
    public void setIsTimerAlreadyStarted(boolean isTimerAlreadyStarted) {
        this.isTimerAlreadyStarted = isTimerAlreadyStarted;
    }

    @Override
    public void review(History history) {
        Intent intent = new Intent(this, HistoryDetailsActivity.class);
        intent.putExtra("history", history);
        this.startActivity(intent);
    }

    @Override
    public void generateNewQuiz() {
        // No questions or points extras are passed, so the new activity draws or loads a fresh
        // set.
        final Intent intent = new Intent(this, QuizActivity.class);
        intent.putExtra("isExam", isExam);
        intent.putExtra("category", category);
        intent.putExtra("type", quizType);
        intent.putExtra("review", false);
        finish();
        startActivity(intent);
    }

    @Override
    public void hideButtons() {
        timerController.hide();
        actionBarHandler.changeTitle("");
    }

    @Override
    public Question.TYPE getQuizType() {
        return quizType;
    }

    public void showNextButton() {
        this.actionBarHandler.showNextButton();
        this.viewPager.setAllowedSwipeDirection(SwipeLockedViewPager.SwipeDirection.all);
    }

    public void hideNextButton(SwipeLockedViewPager.SwipeDirection allowedSwipeDirection) {
        this.actionBarHandler.hideNextButton();
        // A running exam never allows swiping whatever direction is requested; review and practice
        // use the requested direction.
        this.viewPager.setAllowedSwipeDirection(isExam && !isReview ? SwipeLockedViewPager.SwipeDirection.none : allowedSwipeDirection);
    }

    @Override
    public void showNextButton(int page) {
        if (viewPager == null) {
            return;
        }
        if (viewPager.getCurrentItem() == page) {
            this.actionBarHandler.showNextButton();
        }
        this.viewPager.setAllowedSwipeDirection(SwipeLockedViewPager.SwipeDirection.all);
    }

    @Override
    public void hideNextButton(int page) {
        if (viewPager == null) {
            return;
        }
        if (viewPager.getCurrentItem() == page) {
            this.actionBarHandler.hideNextButton();
        }
        this.viewPager.setAllowedSwipeDirection(SwipeLockedViewPager.SwipeDirection.left);
    }

    @Override
    public void showSnackbar(int messageId) {
        KTHelper.showSnackbar(this.drawerLayout, messageId);
    }

    @Override
    public void checkPermissionsToReport() {
        // When Settings.System.canWrite reports that the app may not change system settings, the
        // two storage permissions are requested and the report waits for
        // onRequestPermissionsResult; otherwise it goes straight to the screenshot.
        if (!Settings.System.canWrite(this)) {
            String[] permissionLists = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            requestPermissions(permissionLists, Constants.RC_READ_WRITE_EXTERNAL_STORAGE);
        } else {
            backToFragmentToReport();
        }
    }

    private void backToFragmentToReport() {
        // Only a question page can be reported; the result page and out-of-range indexes do
        // nothing.
        final int actualPage = this.viewPager.getCurrentItem();
        if (actualPage < 0 || actualPage >= this.fragments.size()) {
            return;
        }
        final Fragment fragmentToTakeScreenshot = this.fragments.get(actualPage);
        if (fragmentToTakeScreenshot instanceof QuestionFragment) {
            QuestionFragment questionFragment = (QuestionFragment) fragmentToTakeScreenshot;
            questionFragment.takeScreenshotAndSendEmail(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // READ_EXTERNAL_STORAGE && WRITE_EXTERNAL_STORAGE
        if (requestCode == Constants.RC_READ_WRITE_EXTERNAL_STORAGE) {
            // Only the first result, for WRITE_EXTERNAL_STORAGE, decides whether the report
            // continues.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "READ_WRITE_EXTERNAL_STORAGE permission is granted");
                backToFragmentToReport();
            } else {
                Log.d(TAG, "READ_WRITE_EXTERNAL_STORAGE permission is denied");
            }
        }
    }

    @Override
    public void onTimerFinished() {
        if (viewPager == null || (questionList == null || fragments == null)) {
            // we came from some weird activity state, go back to Splash and re-create all if necessary
            startActivity(new Intent(QuizActivity.this, SplashActivity.class));
            finish();
            return;
        }
        // On expiry the current question is recorded with a null answer, which counts as wrong and
        // in an exam moves on; on the result page nothing is recorded.
        int current = viewPager.getCurrentItem();
        Question question = null;
        if (current < questionList.size()) {
            question = questionList.get(current);
        }
        Fragment childFragment = null;
        if (current < fragments.size()) {
            childFragment = fragments.get(current);
        }
        if (question != null && childFragment != null) {
            if (childFragment instanceof QuestionFragment) {
                // The fragment's answer order is stored with the empty answer so a later review
                // can show the same order.
                pickAnswer(question, null, ((QuestionFragment) childFragment).getSequenceItem());
            } else {
                pickAnswer(question, null, null);
            }
        }
    }

    @Override
    public void showLeaderboardBanner() {
        // Brought to front so the banner draws above the pager.
        leaderboardBanner.bringToFront();
        leaderboardBanner.setVisibility(View.VISIBLE);
    }
}
