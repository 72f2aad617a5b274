/*
 * Shows one question from a saved History in review mode. onCreate hosts a QuestionFragment for
 * the question and points at the given position. The quiz callbacks return fixed review values: a
 * review, not an exam, already answered, with the timer never started. The other callbacks do
 * nothing. For a report, the app first checks whether it may write system settings. If it can't,
 * it asks for storage permissions; once they are granted, or at once if it can write, the topmost
 * QuestionFragment takes a screenshot and sends the email.
 */
package hu.drabezo.kreszteszt.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import hu.drabezo.kreszteszt.R;
import hu.drabezo.kreszteszt.controller.ActionBarHandler;
import hu.drabezo.kreszteszt.controller.ActionBarType;
import hu.drabezo.kreszteszt.fragments.QuestionFragment;
import hu.drabezo.kreszteszt.interfaces.PickAnswer;
import hu.drabezo.kreszteszt.interfaces.QuizNextButtonController;
import hu.drabezo.kreszteszt.interfaces.ReportController;
import hu.drabezo.kreszteszt.interfaces.SnackbarController;
import hu.drabezo.kreszteszt.model.Answer;
import hu.drabezo.kreszteszt.model.History;
import hu.drabezo.kreszteszt.model.Question;
import hu.drabezo.kreszteszt.utils.Constants;
import hu.drabezo.kreszteszt.utils.KTHelper;
import hu.drabezo.kreszteszt.utils.RandomSequence;

import java.util.List;

public class HistoryItemActivity extends AppCompatActivity implements SnackbarController
        , ReportController
        , PickAnswer
        , QuizNextButtonController
{
    public static final String EXTRA_HISTORY = "history";
    public static final String EXTRA_POSITION = "position";

    private static final String TAG = "HistoryDetailsActivity";

    private ActionBarHandler actionBarHandler;

    private History history;
    private DrawerLayout drawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_history_item);
        drawerLayout = findViewById(R.id.drawer_layout);

        setActionBar();

        Bundle extras = getIntent().getExtras();
        history = (History) extras.get(EXTRA_HISTORY);
        // The position indexes both the question list and the points array, so it must be valid
        // for both.
        int position = getIntent().getExtras().getInt(EXTRA_POSITION);

        QuestionFragment fragment = QuestionFragment.getInstance(history.getQuestions().get(position), history.getPoints()[position], position);
        FragmentManager fm = getSupportFragmentManager();
        // The fragment is added to fragment_container_view, so backToFragmentToReport finds it
        // among the manager's fragments.
        fm.beginTransaction().add(R.id.fragment_container_view, fragment).commit();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    private void setActionBar()
    {
        actionBarHandler = new ActionBarHandler(this, null);
        actionBarHandler.changeTitle(R.string.history_details_item);
        actionBarHandler.changeElementsOnActionBar(ActionBarType.BackWithTitle);
    }

    @Override
    public void showSnackbar(int resId)
    {
        KTHelper.showSnackbar(drawerLayout, resId);
    }

    @Override
    public void checkPermissionsToReport()
    {
        boolean canWrite = Settings.System.canWrite(this);

        if (!canWrite)
        {
            String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

            // The user's answer arrives in onRequestPermissionsResult under the same request code.
            requestPermissions(permissions, Constants.RC_READ_WRITE_EXTERNAL_STORAGE);
        }
        else
        {
            backToFragmentToReport();
        }
    }

    /**
     * Only the last fragment in the manager's list is used, and only when it is a
     * QuestionFragment; with no fragments nothing happens.
     */
    private void backToFragmentToReport()
    {
        FragmentManager fm = getSupportFragmentManager();
        List<Fragment> fragments = fm.getFragments();
        if (!fragments.isEmpty())
        {
            Fragment fragment = fragments.get(fragments.size() - 1);

            if (fragment instanceof QuestionFragment)
            {
                ((QuestionFragment) fragment).takeScreenshotAndSendEmail(this);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, int[] grantResults)
    {
        if (requestCode == Constants.RC_READ_WRITE_EXTERNAL_STORAGE) {
            // Only the first result, the write permission, decides the outcome. A denial is just
            // logged, and no report is made.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "READ_WRITE_EXTERNAL_STORAGE permission is granted");
                backToFragmentToReport();
            } else {
                Log.d(TAG, "READ_WRITE_EXTERNAL_STORAGE permission is denied");
            }
        }
    }

    /**
     * The timer, answer-picking and navigation callbacks below are empty or return fixed values,
     * because a reviewed question can't be answered or advanced.
     */
    @Override
    public void showError(int error)
    {

    }

    @Override
    public void startTimer()
    {

    }

    @Override
    public void pauseTimer()
    {

    }

    @Override
    public boolean isTimerAlreadyStarted()
    {
        // Reports the timer as never started, so nothing waits on it.
        return false;
    }

    @Override
    public void setIsTimerAlreadyStarted(boolean val)
    {

    }

    @Override
    public boolean isReview()
    {
        // Always true, so the hosted fragment is treated as a review.
        return true;
    }

    @Override
    public boolean isExam()
    {
        return false;
    }

    @Override
    public void pickAnswer(Question question, Answer selected, RandomSequence randomSequence)
    {

    }

    @Override
    public void showNextButton(int category)
    {

    }

    @Override
    public void hideNextButton(int numberOfAnswered)
    {

    }

    @Override
    public void nextQuestion()
    {

    }

    @Override
    public boolean isAnswered()
    {
        // Always true: a question from history counts as already answered.
        return true;
    }
}
