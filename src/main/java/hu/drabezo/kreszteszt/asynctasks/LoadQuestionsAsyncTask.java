/*
 * Downloads a generated question set for a QuizActivity off the UI thread. The category number
 * becomes a group id, and the request goes to the car or motor generator depending on quizType.
 * The JSON reply is checked for an error code and parsed by KTHelper.parseQuestion. onPostExecute
 * hides the progress indicator, then shows the error view for a null or empty list, or hands the
 * questions to downloadFinished.
 */
package hu.drabezo.kreszteszt.asynctasks;

import android.os.AsyncTask;
import android.util.Log;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;

import hu.drabezo.kreszteszt.activities.QuizActivity;
import hu.drabezo.kreszteszt.model.Question;
import hu.drabezo.kreszteszt.network.RestClient;
import hu.drabezo.kreszteszt.utils.KTHelper;

import java.util.List;

import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestClientException;

public class LoadQuestionsAsyncTask extends AsyncTask<Void, Void, List<Question>> {

    private static final String TAG = "LoadQuestionsAsyncTask";
    private QuizActivity activity;
    private RestClient restClient;
    private Question.TYPE quizType;
    private int category;

    public LoadQuestionsAsyncTask(QuizActivity activity, Question.TYPE type, int category) {
        this.activity = activity;
        this.quizType = type;
        this.category = category;
        // The RestClient singleton is fetched once here and reused in doInBackground.
        this.restClient = RestClient.getInstance();
    }

    @Override
    protected void onPreExecute() {
        activity.showLoadingIndicator();
    }

    @Override
    protected List<Question> doInBackground(Void... params) {
        List<Question> questions;
        try {
            String id = getGroupId();

            JsonNode quizQuestion;
            if (quizType == Question.TYPE.AUTO) {
                quizQuestion = restClient.generateAuto(activity, id);
            } else {
                quizQuestion = restClient.generateMotor(activity, id);
            }
            // The reply counts as success when it has no "code" field or its code reads "200".
            // asText returns "200" when the node is not a value node. For example,
            // {"code":"500","status":"x"} is logged and yields null.
            if (quizQuestion.get("code") == null || quizQuestion.get("code").asText("200").equals("200")) {
                // The false flag selects the parse mode for generated questions; the review task
                // passes true.
                questions = KTHelper.parseQuestion(quizQuestion, false, quizType);
            } else {
                Log.e(TAG, "Error during generate questions: " + quizQuestion.get("status").asText("invalid"));
                return null;
            }
            return questions;
        } catch (JsonProcessingException | HttpClientErrorException | HttpServerErrorException | ResourceAccessException e) {
            e.printStackTrace();
            return null;
        } catch (RestClientException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Maps categories 1 to 9 to server group names. Any other number, such as 0, returns an empty
     * string, which is still passed to the generator unchanged.
     */
    private String getGroupId() {
        switch (category) {
            case 1:
                return "BASIC_DEFINITIONS";
            case 2:
                return "MOVING_ISSUES_SINGLE_POINT";
            case 3:
                return "INDICATIONS";
            case 4:
                return "ILLUSTRATIONS";
            case 5:
                return "YIELD_SITUATIONS";
            case 6:
                return "MOVING_ISSUES_THREE_POINTS";
            case 7:
                return "STANDARD_QUESTIONS";
            case 8:
                return "DRIVING_THEORY";
            case 9:
                return "STRUCTURAL_AND_CONTROL_KNOWLEDGE";
            default:
                return "";
        }
    }

    @Override
    protected void onPostExecute(List<Question> result) {
        activity.hideProgressIndicator();
        // An empty list is treated the same as a failed request.
        if (result == null || result.size() <= 0) {
            activity.showErrorTextView();
        } else {
            activity.downloadFinished(result);
        }
    }
}
