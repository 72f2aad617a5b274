/*
 * Reloads the bike questions off the UI thread. The controller is told to start first, then the
 * shared QuestionContainer singleton refreshes its bike questions on a background thread, and the
 * controller is told to finish once that returns.
 */
package hu.drabezo.kreszteszt.asynctasks;

import android.os.AsyncTask;

import hu.drabezo.kreszteszt.controller.ReloadBikeQuestionsController;
import hu.drabezo.kreszteszt.utils.QuestionContainer;

public class ReloadBikeQuestionsAsyncTask extends AsyncTask<Void, Void, Void> {

    private ReloadBikeQuestionsController controller;

    public ReloadBikeQuestionsAsyncTask(ReloadBikeQuestionsController controller) {
        this.controller = controller;
    }

    @Override
    protected void onPreExecute() {
        controller.start();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        QuestionContainer.getInstance().refreshBikeQuestions();
        return null;
    }

    @Override
    protected void onPostExecute(Void resultObject) {
        controller.finish();
    }
}
