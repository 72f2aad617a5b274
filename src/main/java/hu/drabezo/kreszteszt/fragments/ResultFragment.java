/*
 * Shows the outcome of a finished quiz and the actions that follow it. onCreateView inflates the
 * layout, takes the host activity as QuizController and PickAnswer, and wires three cards to
 * onClick. setPoints then scores the answers through KTHelper, may post the run to the leaderboard
 * in the background, and fills in the icon and text. It must run after onCreateView, because it
 * uses the controller and the views. The cards close the activity with a result, close it plainly,
 * or open a review of the latest history entry.
 */
package hu.drabezo.kreszteszt.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import hu.drabezo.kreszteszt.R;
import hu.drabezo.kreszteszt.asynctasks.PostLeaderboardAsyncTask;
import hu.drabezo.kreszteszt.controller.LeaderboardBannerController;
import hu.drabezo.kreszteszt.controller.PostLeaderboardController;
import hu.drabezo.kreszteszt.interfaces.PickAnswer;
import hu.drabezo.kreszteszt.interfaces.QuizController;
import hu.drabezo.kreszteszt.model.History;
import hu.drabezo.kreszteszt.model.Question;
import hu.drabezo.kreszteszt.model.leaderboard.PostLeaderboardResponse;
import hu.drabezo.kreszteszt.utils.KTHelper;
import hu.drabezo.kreszteszt.utils.QuestionHelper;
import hu.drabezo.kreszteszt.utils.SuccessHelper;

import java.util.List;

public class ResultFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "ResultFragment";

    private QuestionHelper[] points;
    private RelativeLayout firstResultPage;
    private TextView resultText, details;
    private ImageView resultIcon;
    private CardView newTest, finish, review;

    private QuizController quizController;
    private PickAnswer pickAnswer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = View.inflate(getActivity(), R.layout.fragment_result, null);
        // The host activity must implement both QuizController and PickAnswer, or these casts
        // throw ClassCastException.
        quizController = (QuizController) getActivity();
        pickAnswer = (PickAnswer) getActivity();

        details = v.findViewById(R.id.details);
        newTest = v.findViewById(R.id.newTestCardView);
        finish = v.findViewById(R.id.exitCardView);
        review = v.findViewById(R.id.reviewCardView);
        resultIcon = v.findViewById(R.id.ivResultIcon);
        resultText = v.findViewById(R.id.tvResultText);
        firstResultPage = v.findViewById(R.id.firstResultPage);
        firstResultPage.setVisibility(View.VISIBLE);

        newTest.setOnClickListener(this);
        finish.setOnClickListener(this);
        review.setOnClickListener(this);

        return v;
    }

    /**
     * Precondition: onCreateView has already run, since this method uses quizController and the
     * result views. errorcount also chooses how the score is written.
     */
    public void setPoints(final QuestionHelper[] points, int errorcount, boolean leaderboardEnabled, boolean isBasic) {
        this.points = points;

        quizController.hideButtons();

        Question.TYPE type = quizController.getQuizType();

        // This one SuccessHelper drives the leaderboard post, the icon, the message and the score
        // text below.
        SuccessHelper successHelper = KTHelper.isSuccess(type, errorcount, points);

        // The run is posted only when all four conditions hold: leaderboard on, not basic, not
        // BIKE, and no errors.
        if (leaderboardEnabled && !isBasic && type != Question.TYPE.BIKE && errorcount == 0) {
            // Total time is the sum of per-question times, in seconds.
            // For example, 20, 15 and 25 give 60.
            long timeElapsedInSeconds = 0;
            for (QuestionHelper point : points) {
                timeElapsedInSeconds += point.getTime();
            }

            // start does nothing. finish shows the banner only for a non-null response that is on
            // the board. getContext returns the current activity, which is null once the fragment
            // is detached.
            PostLeaderboardAsyncTask task = new PostLeaderboardAsyncTask(new PostLeaderboardController() {
                @Override
                public void start() {

                }

                @Override
                public void finish(PostLeaderboardResponse postLeaderboardResponse) {
                    if (postLeaderboardResponse != null && postLeaderboardResponse.isOnBoard()) {
                        showLeaderboardAlert();
                    }
                }

                @Override
                public Context getContext() {
                    return getActivity();
                }
            }, type, successHelper, timeElapsedInSeconds);
            // THREAD_POOL_EXECUTOR lets this task run in parallel instead of waiting behind other
            // AsyncTasks on the default serial executor.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        if (successHelper.isSuccess()) {
            resultIcon.setBackground(getResources().getDrawable(R.drawable.ic_result_ok));
            details.setText(R.string.test_success);
        } else {
            resultIcon.setBackground(getResources().getDrawable(R.drawable.ic_result_failed));
            details.setText(R.string.test_failed);
        }

        int maxPoint = successHelper.getMaxPoint();
        int reachedPoint = successHelper.getReachedPoint();

        // With no errors the score is shown as "reached/max", for example "55/75". Otherwise it is
        // a rounded percentage: 50 of 75 gives 0.6667 × 100 = 66.67, shown as "67%". The float
        // cast prevents integer division, which would give 0.
        if (errorcount == 0) {
            resultText.setText(reachedPoint + "/" + maxPoint);
        } else {
            resultText.setText(Math.round((float) reachedPoint / maxPoint * 100) + "%");
        }

        // The review card appears only after a result has been set.
        review.setVisibility(View.VISIBLE);
    }

    /**
     * Returns result code 9003 with the extra backToHome set to true, so the calling activity can
     * tell this exit apart from newTest.
     */
    private void finish() {
        Intent intent = new Intent();
        intent.putExtra("backToHome", true);
        getActivity().setResult(9003, intent);
        getActivity().finish();
    }

    /**
     * If the fragment is detached, getActivity returns null, so the cast yields null and the
     * banner is skipped. A host that does not implement LeaderboardBannerController throws
     * ClassCastException.
     */
    private void showLeaderboardAlert() {
        LeaderboardBannerController leaderboardBannerController = (LeaderboardBannerController) getActivity();

        if (leaderboardBannerController != null) {
            leaderboardBannerController.showLeaderboardBanner();
        }
    }

    /**
     * Closes the activity without setting a result, unlike finish.
     */
    private void newTest() {
        getActivity().finish();
    }

    /**
     * Reviews the last stored history entry. An empty history list makes get throw
     * IndexOutOfBoundsException.
     */
    private void review() {
        List<History> historyList = KTHelper.getHistories(getActivity());
        History item = historyList.get(historyList.size() - 1);
        quizController.review(item);
    }

    @Override
    public void onClick(View view) {
        // Clicks on any other view id are ignored.
        switch (view.getId()) {
            case R.id.exitCardView:
                finish();
                break;
            case R.id.newTestCardView:
                newTest();
                break;
            case R.id.reviewCardView:
                review();
                break;
        }
    }
}
