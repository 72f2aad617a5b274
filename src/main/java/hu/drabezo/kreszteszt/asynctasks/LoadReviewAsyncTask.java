/*
 * Re-downloads full data for questions already answered, so a ReviewAsyncController can show them
 * for review. doInBackground joins the question ids into one request, parses the JSON reply in
 * review mode, and reorders the results to match the input order. isUnauthorized is set only for a
 * 401 and read in onPostExecute. That method chooses between delivering the questions, logging out
 * and showing the error text.
 */
package hu.drabezo.kreszteszt.asynctasks;

import android.os.AsyncTask;
import android.util.Log;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;

import hu.drabezo.kreszteszt.controller.ReviewAsyncController;
import hu.drabezo.kreszteszt.model.Question;
import hu.drabezo.kreszteszt.network.RestClient;
import hu.drabezo.kreszteszt.utils.KTHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestClientException;

public class LoadReviewAsyncTask extends AsyncTask<Void, Void, ArrayList<Question>> {

    private static final String TAG = "LoadReviewAsyncTask";
    private ReviewAsyncController controller;
    private boolean isUnauthorized;
    private RestClient restClient;
    private Question.TYPE questionType;
    private List<Question> preQuestions;

    public LoadReviewAsyncTask(ReviewAsyncController controller, List<Question> questions, Question.TYPE type) {
        this.controller = controller;
        this.questionType = type;
        this.restClient = RestClient.getInstance();
        this.preQuestions = questions;
        isUnauthorized = false;
    }

    @Override
    protected void onPreExecute() {
        controller.showLoadingIndicator();
    }

    @Override
    protected ArrayList<Question> doInBackground(Void... voids) {
        try {
            List<String> ids = new ArrayList<>();
            List<Question> questions;
            String id = "";

            // Builds a comma-separated id string and a parallel list of the same ids. For question
            // ids 12, 7 and 30 this gives "12,7,30" and ["12","7","30"]. An empty input gives ""
            // and an empty list.
            for (int i = 0; i < preQuestions.size(); i++) {
                id += String.valueOf(preQuestions.get(i).getQuestionId());
                ids.add(String.valueOf(preQuestions.get(i).getQuestionId()));
                if (i + 1 < preQuestions.size()) {
                    id += ",";
                }
            }

            JsonNode quizQuestion = restClient.reviewQuestions(controller.getContext(), id);

            // Same success test as question generation: no "code" field, or a code of "200". Any
            // other code is logged and yields null.
            if (quizQuestion.get("code") == null || quizQuestion.get("code").asText("200").equals("200")) {
                List<Question> ql = KTHelper.parseQuestion(quizQuestion, true, questionType);
                // The parsed list is reordered to follow ids, so results keep the order of the
                // questions passed in.
                questions = getQuestionsSort(ids, ql);
            } else {
                Log.e(TAG, "Error during generate questions: " + quizQuestion.get("status").asText("invalid"));
                return null;
            }
            // The cast holds because both branches of getQuestionsSort build an ArrayList.
            return (ArrayList<Question>) questions;
        } catch (JsonProcessingException | HttpClientErrorException | HttpServerErrorException | ResourceAccessException e) {
            e.printStackTrace();
            // Only a 401 sets isUnauthorized, so onPostExecute logs out; any other failure shows
            // the error text.
            isUnauthorized = e instanceof HttpClientErrorException
                    && ((HttpClientErrorException) e).getStatusCode() == HttpStatus.UNAUTHORIZED;
            return null;
        } catch (RestClientException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns an empty list when either input is null or empty, which onPostExecute treats as an
     * error. Otherwise it adds one entry per id, in the order of ids.
     */
    private ArrayList<Question> getQuestionsSort(List<String> ids, List<Question> currentQuestions) {

        if (ids == null || ids.size() == 0 || currentQuestions == null || currentQuestions.size() == 0) {
            return new ArrayList<>();
        } else {
            ArrayList<Question> quests = new ArrayList<>();
            for (int i = 0; i < ids.size(); i++) {
                quests.add(getQuestionById(currentQuestions, ids.get(i)));
            }
            return quests;
        }
    }

    /**
     * Compares the question id's string form with the given string and returns the first match, or
     * null when none matches.
     */
    private Question getQuestionById(List<Question> questions, String id) {

        for (Question quest : questions) {
            if (String.valueOf(quest.getQuestionId()).equals(id)) {
                return quest;
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(ArrayList<Question> questions) {
        controller.hideProgressIndicator();
        // Questions take priority over the other branches; only an empty result goes on to the
        // unauthorized check, then to the error view.
        if (questions != null && questions.size() > 0) {
            controller.downloadFinished(questions);
        } else if (isUnauthorized) {
            controller.logout();
        } else {
            controller.showErrorTextView();
        }
    }
}
