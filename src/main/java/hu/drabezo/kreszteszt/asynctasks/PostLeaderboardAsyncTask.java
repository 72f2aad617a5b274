/*
 * Submits the user's reached score and elapsed time to the daily leaderboard for the current quiz
 * type, off the UI thread. Before sending, it builds a hash by encrypting the session signature
 * joined with the current local time. The PostLeaderboardController gets start before the request
 * and finish with the response, or null after any exception.
 */
package hu.drabezo.kreszteszt.asynctasks;

import android.os.AsyncTask;

import hu.drabezo.kreszteszt.controller.PostLeaderboardController;
import hu.drabezo.kreszteszt.model.Question;
import hu.drabezo.kreszteszt.model.UserSession;
import hu.drabezo.kreszteszt.model.leaderboard.PostLeaderboardResponse;
import hu.drabezo.kreszteszt.model.security.AES256Cipher;
import hu.drabezo.kreszteszt.network.RestClient;
import hu.drabezo.kreszteszt.utils.SuccessHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

public class PostLeaderboardAsyncTask extends AsyncTask<Void, Void, PostLeaderboardResponse> {

    private PostLeaderboardController controller;
    private boolean isUnauthorized;
    private Question.TYPE quizType;
    private SuccessHelper helper;
    private long time;

    public PostLeaderboardAsyncTask(PostLeaderboardController controller, Question.TYPE quizType, SuccessHelper successHelper, long time) {
        this.controller = controller;
        this.isUnauthorized = false;
        this.quizType = quizType;
        this.helper = successHelper;
        this.time = time;
    }

    @Override
    protected void onPreExecute() {
        controller.start();
    }

    @Override
    protected PostLeaderboardResponse doInBackground(Void... voids) {
        try {
            // The timestamp gives year, month and day, then 'T' and the time to the second, in the
            // device's default zone and locale. It is appended to the signature from UserSession,
            // and the whole string is encrypted with AES256Cipher to form the hash sent with the
            // score.
            Date c = Calendar.getInstance().getTime();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd'T'HH:mm:ss", Locale.getDefault());
            String date = dateFormat.format(c);
            String hash = AES256Cipher.encrypt(UserSession.getInstance().getSignature() + date);

            // The score is taken from SuccessHelper.getReachedPoint, and time is the value given
            // to the constructor. AUTO maps to "car", any other type to "motor".
            return RestClient.getInstance().postDailyLeaderboard(controller.getContext(),
                    quizType == Question.TYPE.AUTO ? "car" : "motor",
                    helper.getReachedPoint(), time, hash);
        } catch (HttpClientErrorException e) {
            e.printStackTrace();
            if (e.getStatusCode() == HttpStatus.UNAUTHORIZED) {
                isUnauthorized = true;
            }
            // A 401 only sets the flag; finish still receives null, as it does for every other
            // failure.
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(PostLeaderboardResponse postLeaderboardResponse) {
        controller.finish(postLeaderboardResponse);
    }
}
