/*
 * Feeds a RecyclerView with a test-result history grouped by calendar day, where a null element in
 * the internal list marks a date header. The constructor interleaves these null markers with the
 * given History entries. getItemViewType turns the markers into the header view type.
 * onBindViewHolder either labels a header with the date of the entry after it, or fills in an
 * entry's title, score, success color and vehicle icon. Tapping an entry row opens
 * HistoryDetailsActivity with that History as an extra.
 */
package hu.drabezo.kreszteszt.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import hu.drabezo.kreszteszt.R;
import hu.drabezo.kreszteszt.activities.HistoryDetailsActivity;
import hu.drabezo.kreszteszt.model.History;
import hu.drabezo.kreszteszt.model.Question;
import hu.drabezo.kreszteszt.utils.KTHelper;
import hu.drabezo.kreszteszt.utils.SuccessHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder> {
    private static final int TYPE_HEADER = 0x00;
    private static final int TYPE_ITEM = 0x01;

    private Context context;
    /**
     * A mixed list in which null means a date header and any other element is a result row. It
     * starts with a null, so index 0 is always a header.
     */
    private List<History> histories;

    public HistoryAdapter(Context context, List<History> historyList) {
        this.context = context;

        histories = new ArrayList<>();
        histories.add(null);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        // The caller's list must hold at least one entry, because get(0) throws otherwise. Seeding
        // previousDate with the first entry's date prevents a second header right after the
        // leading one.
        Date previousDate = new Date(historyList.get(0).getTime());
        for (History h : historyList) {
            Date currentDate = new Date(h.getTime());
            // Days are compared as yyyyMMdd strings, so a header is inserted at each change of day
            // between neighbours in the given order. For example, two entries on one day followed
            // by one on the next day yield [null, a, b, null, c].
            if (!sdf.format(previousDate).equals(sdf.format(currentDate))) {
                histories.add(null);
            }
            histories.add(h);

            previousDate = currentDate;
        }
    }

    @Override
    public int getItemViewType(int position) {
        History h = histories.get(position);
        return h == null ? TYPE_HEADER : TYPE_ITEM;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View result = viewType == TYPE_HEADER
                ? View.inflate(context, R.layout.history_item_header, null)
                : View.inflate(context, R.layout.history_item, null);
        return new ViewHolder(result);
    }

    @Override
    public void onBindViewHolder(@NonNull HistoryAdapter.ViewHolder holder, int position) {
        History item = histories.get(position);

        // A header takes its label from the first non-null element after it, scanning forward past
        // any further null markers. If none is found before the list ends, the title is left
        // empty. Reassigning position here only affects this lookup.
        if (item == null) {
            History nextItem = null;
            do {
                if (position + 1 < histories.size()) {
                    nextItem = histories.get(position + 1);
                } else {
                    break;
                }
                position++;
            } while (nextItem == null);

            if (nextItem == null) {
                holder.title.setText("");
                return;
            }
            Date date = new Date(nextItem.getTime());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
            holder.title.setText(sdf.format(date));
            return;
        }

        SuccessHelper result = item.getResult();

        int max = result.getMaxPoint();

        int value = result.getReachedPoint();

        // Category 0 keeps the raw score, for example "18/20".
        String resultText = value + "/" + max;

        // Non-zero categories show the score as a percentage
        if (item.getCategory() != 0) {
            // The float cast keeps the fraction before rounding: 18 of 20 gives 0.9, times 100 is
            // 90, shown as "90%".
            resultText = Math.round((float) item.getResult().getReachedPoint() / item.getResult().getMaxPoint() * 100) + "%";
        }

        holder.score.setText((result.isSuccess() ? "Sikeres" : "Sikertelen") + " teszt " + resultText);

        holder.title.setText(KTHelper.getCategoryTitle(item.getCategory(), item.getType()));
        if (result.isSuccess()) {
            holder.iconContainer.setBackground(context.getResources().getDrawable(R.drawable.box_shadow_right_green));
            holder.score.setTextColor(context.getResources().getColor(R.color.results_list_green));
        } else {
            holder.iconContainer.setBackground(context.getResources().getDrawable(R.drawable.box_shadow_right_red));
            holder.score.setTextColor(context.getResources().getColor(R.color.question_answer_status_wrong));
        }

        // The car icon is mirrored with a scale of -1, so the other types set the scale back to 1.
        // Without that, a recycled holder last bound to a car row would show a flipped icon.
        if (item.getType() == Question.TYPE.BIKE) {
            holder.icon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_bike_white));
            holder.icon.setScaleX(1);
        } else if (item.getType() == Question.TYPE.AUTO) {
            holder.icon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_car_white));
            holder.icon.setScaleX(-1);
        } else if (item.getType() == Question.TYPE.MOTOR) {
            holder.icon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_motor_white));
            holder.icon.setScaleX(1);
        }

        holder.rootView.setOnClickListener(v -> startReview(item));
    }

    @Override
    public int getItemCount() {
        return histories.size();
    }

    /**
     * Passes the whole History under the "history" key to the details screen and starts it from
     * the adapter's context.
     */
    private void startReview(History data) {
        Intent intent = new Intent(context, HistoryDetailsActivity.class);
        intent.putExtra("history", data);
        context.startActivity(intent);
    }

    /**
     * Shared by both layouts: header rows bind only title, while entry rows use all four views.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView icon;
        LinearLayout iconContainer;
        TextView title, score;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            this.rootView = itemView;
            this.icon = itemView.findViewById(R.id.icon);
            this.iconContainer = itemView.findViewById(R.id.iconContainer);
            this.title = itemView.findViewById(R.id.title);
            this.score = itemView.findViewById(R.id.score);
        }
    }
}
