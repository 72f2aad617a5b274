/*
 * Shows the details of one saved History taken from the launching intent: a result title, a
 * coloured score message, the date and a list of its questions. Bike histories are laid out at
 * once from their stored questions. For any other type, LoadReviewAsyncTask is started on the
 * thread pool with this activity as its ReviewAsyncController, and the callbacks below switch
 * between the progress bar and the content, rebuild the screen in downloadFinished, or show a
 * dialog on error or expired login. setup must run after the history holds its questions, because
 * the list adapter is built from the history.
 */
package hu.drabezo.kreszteszt.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import hu.drabezo.kreszteszt.R;
import hu.drabezo.kreszteszt.adapters.HistoryDetailsAdapter;
import hu.drabezo.kreszteszt.asynctasks.LoadReviewAsyncTask;
import hu.drabezo.kreszteszt.controller.ActionBarHandler;
import hu.drabezo.kreszteszt.controller.ActionBarType;
import hu.drabezo.kreszteszt.controller.ReviewAsyncController;
import hu.drabezo.kreszteszt.model.History;
import hu.drabezo.kreszteszt.model.Question;
import hu.drabezo.kreszteszt.utils.KTHelper;
import hu.drabezo.kreszteszt.utils.SuccessHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class HistoryDetailsActivity extends AppCompatActivity implements ReviewAsyncController
{
    public static final String EXTRA_HISTORY = "history";

    private static final String TAG = "HistoryDetailsActivity";

    private ActionBarHandler actionBarHandler;

    private ListView listView;
    private History history;
    private RelativeLayout content;
    private RelativeLayout progressBar;
    private TextView dateText;
    private DrawerLayout drawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_history_details);

        content = findViewById(R.id.content);
        progressBar = findViewById(R.id.progressBar);
        // The progress bar starts hidden and appears only while showLoadingIndicator is in effect.
        progressBar.setVisibility(View.GONE);
        dateText = findViewById(R.id.date);
        drawerLayout = findViewById(R.id.drawer_layout);

        setActionBar();

        Bundle extras = getIntent().getExtras();
        // The intent must carry a History under EXTRA_HISTORY; with no extras this line throws.
        history = (History) extras.get(EXTRA_HISTORY);

        // Bike histories are shown straight away; other types wait for downloadFinished, which
        // calls setup.
        if (history.getType() == Question.TYPE.BIKE)
        {
            setup(history.getCategory());
        }
        else
        {
            new LoadReviewAsyncTask(this, history.getQuestions(), history.getType())
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Builds every text on the screen from the history's result and then fills the list. The pass
     * threshold depends on the category: 30 points for bike or 65 for other types in category 0,
     * otherwise 85% of the result's maximum points.
     */
    private void setup(int category)
    {
        if (history == null)
        {
            return;
        }

        SuccessHelper successHelper = null;

        if (history != null)
        {
            successHelper = history.getResult();
        }

        TextView title = findViewById(R.id.contentTitle);
        int resId = KTHelper.getCategoryTitle(category, history.getType());
        // Picks the exam or practice template, then puts the success or failure word in {1} and
        // the category title in {2}.
        title.setText(getResources().getString(history.isExam() ? R.string.result_item_title_exam : R.string.result_item_title_practice)
                .replace("{1}", getResources().getString(successHelper.isSuccess() ? R.string.test_success : R.string.test_failed))
                .replace("{2}", getResources().getString(resId)));

        int target;

        if (category == 0)
        {
            target = (history.getType() == Question.TYPE.BIKE) ? 30 : 65;
        }
        else
        {
            int maxPoint = successHelper.getMaxPoint();

            // Rounds 85% of the maximum. For example, a maximum of 20 gives 17, and a maximum of
            // 75 gives 63.75, which rounds to 64.
            target = Math.round(((float) maxPoint / 100F * 85F));
        }

        TextView message = findViewById(R.id.message);

        // This reads the category from the history, not the parameter; every call passes
        // history.getCategory(), so the two match. Category 0 shows "max pontból reached" with the
        // point target. Other categories show a rounded percentage against a fixed 85.
        if (history.getCategory() == 0)
        {
            String resultText = "<font color=" + (successHelper.isSuccess() ? "#88C9AA" : "#FF8330") + ">"
                    + successHelper.getMaxPoint() + " pontból " + history.getResult().getReachedPoint() + "</font>";

            message.setText(Html.fromHtml(getResources().getString(R.string.history_details_message)
                    .replace("{1}", resultText)
                    .replace("{2}", String.valueOf(target))));
        }
        else
        {
            float reachedPoint = history.getResult().getReachedPoint();
            float maxPoint = history.getResult().getMaxPoint();
            // For example, 17 reached points out of 20 gives 85%.
            float resultInPercentFraction = (reachedPoint / maxPoint) * 100F;

            String resultText = "<font color=" + (successHelper.isSuccess() ? "#88C9AA" : "#FF8330") + ">"
                    + Math.round(resultInPercentFraction) + "%" + "</font>";

            message.setText(Html.fromHtml(getResources().getString(R.string.history_details_message_percent)
                    .replace("{1}", resultText)
                    .replace("{2}", String.valueOf(85))));
        }

        // The stored time is taken as epoch milliseconds and formatted in the default locale.
        Date date = new Date(history.getTime());
        @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd. HH:mm", Locale.getDefault());


        dateText.setText(simpleDateFormat.format(date));

        setupListView(history);
    }

    private void setupListView(History history)
    {
        listView = findViewById(R.id.listView);
        HistoryDetailsAdapter listAdapter = new HistoryDetailsAdapter(this, history);
        listView.setAdapter(listAdapter);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    private void setActionBar()
    {
        actionBarHandler = new ActionBarHandler(this, null);
        actionBarHandler.changeTitle(R.string.history_details_title);
        actionBarHandler.changeElementsOnActionBar(ActionBarType.BackWithTitle);
    }

    @Override
    public void showLoadingIndicator()
    {
        progressBar.setVisibility(View.VISIBLE);
        content.setVisibility(View.GONE);
    }

    @Override
    public void hideProgressIndicator()
    {
        progressBar.setVisibility(View.GONE);
        content.setVisibility(View.VISIBLE);
    }

    /**
     * Stores the loaded questions on the history before setup, so the adapter lists them.
     */
    @Override
    public void downloadFinished(ArrayList<Question> questions)
    {
        history.setQuestions(questions);

        setup(history.getCategory());
    }

    @Override
    public void showErrorTextView()
    {
        // Confirming the error dialog closes the activity.
        KTHelper.showAlertDialogWithoutTitleOneButton(this, R.string.error_msg, R.string.yes, (dialog, which) -> finish());
    }

    @Override
    public void logout()
    {
        // Confirming the expired-subscription dialog acts like pressing back.
        KTHelper.showAlertDialogWithoutTitleOneButton(this, R.string.subscription_expired_token, R.string.yes,
                (dialog, which) -> onBackPressed());
    }

    @Override
    public Context getContext()
    {
        return this;
    }
}
