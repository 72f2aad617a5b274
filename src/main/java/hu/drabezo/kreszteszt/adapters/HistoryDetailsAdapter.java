/*
 * Backs a ListView with the questions of one History, one row per question. Each row shows the
 * question's number, text and point value, plus a status strip colored by the answer recorded for
 * it. getView reuses row views through a ViewHolder kept in the view's tag. It reads the answer
 * state from history.getPoints() at the same index as the question. Tapping a row opens
 * HistoryItemActivity with the History and the row position.
 */
package hu.drabezo.kreszteszt.adapters;

import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hu.drabezo.kreszteszt.R;
import hu.drabezo.kreszteszt.activities.HistoryDetailsActivity;
import hu.drabezo.kreszteszt.activities.HistoryItemActivity;
import hu.drabezo.kreszteszt.model.History;
import hu.drabezo.kreszteszt.model.Question;
import hu.drabezo.kreszteszt.utils.QuestionHelper;
import hu.drabezo.kreszteszt.utils.SuccessHelper;

public class HistoryDetailsAdapter extends BaseAdapter {
    private HistoryDetailsActivity activity;
    private History history;

    private SuccessHelper successHelper;

    public HistoryDetailsAdapter(HistoryDetailsActivity activity, History history) {
        this.activity = activity;
        this.history = history;
        this.successHelper = history != null ? history.getResult() : null;
    }

    @Override
    public int getCount() {
        return history.getQuestions().size();
    }

    @Override
    public Object getItem(int position) {
        return history.getQuestions().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Question question = history.getQuestions().get(position);
        ViewHolder viewHolder;
        // A new row view is inflated only when no recycled one is offered. Its looked-up children
        // are stored as the tag, so later calls skip findViewById.
        if (view == null) {
            view = View.inflate(activity, R.layout.history_details_item, null);

            viewHolder = new ViewHolder();
            viewHolder.title = view.findViewById(R.id.title);
            viewHolder.status = view.findViewById(R.id.status);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        if (history == null) {
            view.setVisibility(View.INVISIBLE);
            return view;
        }
        view.setVisibility(View.VISIBLE);

        // Builds an HTML string so the points suffix can get its own font color. For example,
        // position 0 for a 2-point question reads "1. <question text> (2 pont)".
        String title = (position + 1) + ". " + question.getQuestion() + "<font color=#FF8330>" + " (" + question.getPoint() + " pont)" + "</font>";
        Spanned spannedTitle = Html.fromHtml(title);

        viewHolder.title.setText(spannedTitle);



        // getPoints() is indexed in parallel with getQuestions(), so position picks the answer
        // state for the same question. No picked answer gives the neutral color, a good answer
        // gives results_list_green, and any other answer gives the wrong-answer color.
        QuestionHelper helper = history.getPoints()[position];
        if (helper.getPickedAnswer() == null) {
            viewHolder.status.setBackgroundColor(activity.getResources().getColor(R.color.question_answer_status_natural));
        } else if (helper.isGood()) {
            viewHolder.status.setBackgroundColor(activity.getResources().getColor(R.color.results_list_green));
        } else {
            viewHolder.status.setBackgroundColor(activity.getResources().getColor(R.color.question_answer_status_wrong));
        }


        // The listener is reattached on every bind, so a recycled view opens the question at its
        // current position rather than the one it first showed.
        view.setOnClickListener((v) -> startReview(history, position));

        return view;
    }

    private void startReview(History data, int position) {
        Intent intent = new Intent(activity, HistoryItemActivity.class);
        intent.putExtra("history", data);
        intent.putExtra("position", position);
        activity.startActivity(intent);
    }

    private class ViewHolder {
        View status;
        TextView title;
    }


}
