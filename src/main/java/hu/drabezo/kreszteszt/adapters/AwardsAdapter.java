/*
 * Feeds a RecyclerView list of award entries in which row 0 is a header showing only icons, and
 * each later row shows one entry's name, score, elapsed time and date. The constructor copies the
 * given entries behind a blank placeholder, so adapter positions line up with the header at index
 * 0. onBindViewHolder branches on position to turn the same inflated view into either the header
 * or an entry row. Rows whose user ID matches the current UserSession are drawn with swapped
 * background and text colors.
 */
package hu.drabezo.kreszteszt.adapters;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import hu.drabezo.kreszteszt.R;
import hu.drabezo.kreszteszt.model.UserSession;
import hu.drabezo.kreszteszt.model.awards.AwardsItem;
import hu.drabezo.kreszteszt.utils.KTHelper;

import java.util.ArrayList;
import java.util.List;

public class AwardsAdapter extends RecyclerView.Adapter<AwardsAdapter.ViewHolder> {

    private Context context;
    /**
     * Holds a blank placeholder at index 0 followed by the caller's entries, so its size is one
     * more than the list passed in. The placeholder's fields are never read, because binding
     * returns early at position 0.
     */
    private List<AwardsItem> items;

    public AwardsAdapter(Context context, List<AwardsItem> items) {
        this.context = context;
        this.items = new ArrayList<>();
        this.items.add(new AwardsItem());
        this.items.addAll(items);
    }

    @NonNull
    @Override
    public AwardsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View result = View.inflate(context, R.layout.awards_item, null);
        return new AwardsAdapter.ViewHolder(result);
    }

    @Override
    public void onBindViewHolder(@NonNull AwardsAdapter.ViewHolder holder, int position) {
        // Each visibility changed by the entry branch is also set here, and the reverse, because a
        // recycled holder may come from the other kind of row. Dropping one of these calls would
        // leave icons or text from the previous binding visible.
        if(position == 0) { // header
            holder.timeIcon.setVisibility(View.VISIBLE);
            holder.time.setVisibility(View.GONE);
            holder.pointsIcon.setVisibility(View.VISIBLE);
            holder.points.setVisibility(View.GONE);
            holder.userIcon.setVisibility(View.VISIBLE);
            holder.name.setVisibility(View.GONE);

            holder.date.setVisibility(View.GONE);
            holder.dateIcon.setVisibility(View.VISIBLE);
            holder.rootView.setBackgroundColor(context.getResources().getColor(R.color.menu_background_color, null));

            return;
        }

        holder.timeIcon.setVisibility(View.GONE);
        holder.time.setVisibility(View.VISIBLE);
        holder.pointsIcon.setVisibility(View.GONE);
        holder.points.setVisibility(View.VISIBLE);
        holder.userIcon.setVisibility(View.GONE);
        holder.name.setVisibility(View.VISIBLE);
        holder.date.setVisibility(View.VISIBLE);
        holder.dateIcon.setVisibility(View.GONE);

        AwardsItem item = items.get(position);

        String name = item.getUserDisplayName();
        // A null or empty display name falls back to a fixed placeholder text.
        if(name == null || name.equals("")) name = "Ismeretlen";
        holder.name.setText(name);

        int reachedPoints = item.getReachedPoints();
        // The score is always shown against a fixed denominator of 75, so 60 reached points
        // display as "60/75".
        holder.points.setText(""+reachedPoints+"/75");

        holder.time.setText(formatSeconds(item.getAmountOfTimeInSeconds()));

        holder.date.setText(KTHelper.formatDateInAwards(item.getDate()));

        // The current user's own row inverts the palette: the highlight color becomes the
        // background and the background color is used for text; other rows use the reverse. Both
        // branches set all four text colors and the background, so a recycled view does not keep a
        // previous row's highlight.
        if(item.getUserId().equals(UserSession.getInstance().getUserID())) {
            holder.rootView.setBackgroundColor(context.getResources().getColor(R.color.leaderboard_hightlight, null));

            holder.date.setTextColor(context.getResources().getColor(R.color.menu_background_color, null));
            holder.name.setTextColor(context.getResources().getColor(R.color.menu_background_color, null));
            holder.points.setTextColor(context.getResources().getColor(R.color.menu_background_color, null));
            holder.time.setTextColor(context.getResources().getColor(R.color.menu_background_color, null));
        }
        else {
            holder.date.setTextColor(context.getResources().getColor(R.color.leaderboard_hightlight, null));
            holder.name.setTextColor(context.getResources().getColor(R.color.leaderboard_hightlight, null));
            holder.points.setTextColor(context.getResources().getColor(R.color.leaderboard_hightlight, null));
            holder.time.setTextColor(context.getResources().getColor(R.color.leaderboard_hightlight, null));
            holder.rootView.setBackgroundColor(context.getResources().getColor(R.color.menu_background_color, null));
        }
    }

    /**
     * Delegates to DateUtils.formatElapsedTime, which gives minutes and seconds, adding hours when
     * needed: 125 gives "02:05", 3725 gives "1:02:05".
     */
    public static String formatSeconds(int timeInSeconds) {
        return DateUtils.formatElapsedTime(timeInSeconds);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Caches the icon and text views of one awards_item row. The view with id tvPosition is used
     * here to show the date.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        View rootView;

        ImageView dateIcon, userIcon, pointsIcon, timeIcon;
        TextView date, name, time, points;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            this.rootView = itemView;

            this.dateIcon = itemView.findViewById(R.id.ivDate);
            this.userIcon = itemView.findViewById(R.id.ivName);
            this.pointsIcon = itemView.findViewById(R.id.ivPoints);
            this.timeIcon = itemView.findViewById(R.id.ivTime);

            this.date = itemView.findViewById(R.id.tvPosition);
            this.name = itemView.findViewById(R.id.tvName);
            this.time = itemView.findViewById(R.id.tvTime);
            this.points = itemView.findViewById(R.id.tvPoints);
        }
    }
}
