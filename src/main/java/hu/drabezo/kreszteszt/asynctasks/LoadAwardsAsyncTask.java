/*
 * Fetches the awards list for the current quiz type off the UI thread. The LoadAwardsController
 * gets start before the request and finish with the response afterwards. Any failure reaches
 * finish as null.
 */
package hu.drabezo.kreszteszt.asynctasks;

import android.os.AsyncTask;

import hu.drabezo.kreszteszt.controller.LoadAwardsController;
import hu.drabezo.kreszteszt.model.Question;
import hu.drabezo.kreszteszt.model.awards.AwardsResponse;
import hu.drabezo.kreszteszt.network.RestClient;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

public class LoadAwardsAsyncTask extends AsyncTask<Void, Void, AwardsResponse> {

    private LoadAwardsController controller;
    private boolean isUnauthorized;
    private Question.TYPE quizType;

    public LoadAwardsAsyncTask(LoadAwardsController controller, Question.TYPE quizType) {
        this.controller = controller;
        this.isUnauthorized = false;
        this.quizType = quizType;
    }

    @Override
    protected void onPreExecute() {
        controller.start();
    }

    @Override
    protected AwardsResponse doInBackground(Void... voids) {
        try {
            // Only AUTO maps to "car"; every other quiz type requests "motor". The context comes
            // from the controller.
            return RestClient.getInstance().getAwards(controller.getContext(), quizType == Question.TYPE.AUTO ? "car" : "motor");
        } catch (HttpClientErrorException e) {
            e.printStackTrace();
            if (e.getStatusCode() == HttpStatus.UNAUTHORIZED) {
                isUnauthorized = true;
            }
            // Client errors, including 401, and all other exceptions below yield null, so finish
            // cannot tell them apart from one another.
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(AwardsResponse awardsResponse) {
        controller.finish(awardsResponse);
    }
}
