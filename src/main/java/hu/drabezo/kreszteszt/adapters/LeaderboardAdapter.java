/*
 * Feeds a RecyclerView leaderboard where row 0 is an icon-only header and each later row shows a
 * rank, display name, score and elapsed time. The constructor places a blank placeholder ahead of
 * the caller's entries, which makes the adapter position equal to the rank shown. Ranks 1 to 3 get
 * their own icon drawables, and higher ranks show the number as text. The row of the current
 * UserSession user is drawn with swapped background and text colors.
 */
package hu.drabezo.kreszteszt.adapters;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import hu.drabezo.kreszteszt.R;
import hu.drabezo.kreszteszt.model.UserSession;
import hu.drabezo.kreszteszt.model.leaderboard.LeaderboardItem;

import java.util.ArrayList;
import java.util.List;

public class LeaderboardAdapter extends RecyclerView.Adapter<LeaderboardAdapter.ViewHolder> {

    private Context context;
    /**
     * Holds a blank placeholder at index 0, then the given entries in the caller's order. Ranks
     * come from this order, not from any field of the entries.
     */
    private List<LeaderboardItem> items;

    public LeaderboardAdapter(Context context, List<LeaderboardItem> items) {
        this.context = context;
        this.items = new ArrayList<>();
        this.items.add(new LeaderboardItem());
        this.items.addAll(items);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View result = View.inflate(context, R.layout.leaderboard_item, null);
        return new ViewHolder(result);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // The header branch hides both rank views and shows only positionHeaderIcon, and the entry
        // branch hides that icon again. Each branch must reset what the other changes, because
        // holders are recycled between header and entry rows.
        if(position == 0) { // header
            holder.timeIcon.setVisibility(View.VISIBLE);
            holder.time.setVisibility(View.GONE);
            holder.pointsIcon.setVisibility(View.VISIBLE);
            holder.points.setVisibility(View.GONE);
            holder.userIcon.setVisibility(View.VISIBLE);
            holder.name.setVisibility(View.GONE);
            holder.positionIcon.setVisibility(View.GONE);
            holder.position.setVisibility(View.GONE);
            holder.positionHeaderIcon.setVisibility(View.VISIBLE);
            holder.rootView.setBackgroundColor(context.getResources().getColor(R.color.menu_background_color, null));
            return;
        }

        holder.positionHeaderIcon.setVisibility(View.GONE);
        holder.timeIcon.setVisibility(View.GONE);
        holder.time.setVisibility(View.VISIBLE);
        holder.pointsIcon.setVisibility(View.GONE);
        holder.points.setVisibility(View.VISIBLE);
        holder.userIcon.setVisibility(View.GONE);
        holder.name.setVisibility(View.VISIBLE);

        LeaderboardItem item = items.get(position);

        String name = item.getUserDisplayName();
        // A null or empty display name falls back to a fixed placeholder text.
        if(name == null || name.equals("")) name = "Ismeretlen";
        holder.name.setText(name);

        int reachedPoints = item.getReachedPoints();
        // The score uses a fixed denominator of 75, so 60 reached points display as "60/75".
        holder.points.setText(""+reachedPoints+"/75");

        holder.time.setText(formatSeconds(item.getAmountOfTimeInSeconds()));

        // Position doubles as rank because of the header at index 0. Positions 1, 2 and 3 replace
        // the rank text with a drawable, while position 7, for example, hides the icon and shows
        // "7". Both views are set in every case, so a recycled top-three row loses its icon.
        if(position == 1) {
            holder.position.setVisibility(View.GONE);
            holder.positionIcon.setVisibility(View.VISIBLE);
            holder.positionIcon.setBackgroundResource(R.drawable.ic_leaderboard_1);
        }
        else if(position == 2) {
            holder.position.setVisibility(View.GONE);
            holder.positionIcon.setVisibility(View.VISIBLE);
            holder.positionIcon.setBackgroundResource(R.drawable.ic_leaderboard_2);
        }
        else if(position == 3) {
            holder.position.setVisibility(View.GONE);
            holder.positionIcon.setVisibility(View.VISIBLE);
            holder.positionIcon.setBackgroundResource(R.drawable.ic_leaderboard_3);
        }
        else {
            holder.position.setVisibility(View.VISIBLE);
            holder.positionIcon.setVisibility(View.GONE);
            holder.position.setText(""+position);
        }

        // The current user's row inverts the palette: the highlight color becomes the background
        // and the background color is used for text, with the reverse for other rows. All four
        // text colors and the background are set in both branches, so recycled rows carry no stale
        // highlight.
        if(item.getUserId().equals(UserSession.getInstance().getUserID())) {
            holder.rootView.setBackgroundColor(context.getResources().getColor(R.color.leaderboard_hightlight, null));

            holder.position.setTextColor(context.getResources().getColor(R.color.menu_background_color, null));
            holder.name.setTextColor(context.getResources().getColor(R.color.menu_background_color, null));
            holder.points.setTextColor(context.getResources().getColor(R.color.menu_background_color, null));
            holder.time.setTextColor(context.getResources().getColor(R.color.menu_background_color, null));
        }
        else {
            holder.position.setTextColor(context.getResources().getColor(R.color.leaderboard_hightlight, null));
            holder.name.setTextColor(context.getResources().getColor(R.color.leaderboard_hightlight, null));
            holder.points.setTextColor(context.getResources().getColor(R.color.leaderboard_hightlight, null));
            holder.time.setTextColor(context.getResources().getColor(R.color.leaderboard_hightlight, null));
            holder.rootView.setBackgroundColor(context.getResources().getColor(R.color.menu_background_color, null));
        }
    }

    /**
     * Delegates to DateUtils.formatElapsedTime: 125 seconds gives "02:05", and 3725 gives
     * "1:02:05".
     */
    public static String formatSeconds(int timeInSeconds) {
        return DateUtils.formatElapsedTime(timeInSeconds);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Caches the views of one leaderboard_item row. positionIcon holds the top-three drawables,
     * while positionHeaderIcon appears only in the header.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        View rootView;

        ImageView positionIcon, positionHeaderIcon, userIcon, pointsIcon, timeIcon;
        TextView position, name, time, points;

        public ViewHolder(View itemView) {
            super(itemView);

            this.rootView = itemView;

            this.positionIcon = itemView.findViewById(R.id.ivPosition);
            this.positionHeaderIcon = itemView.findViewById(R.id.ivPositionHeader);
            this.userIcon = itemView.findViewById(R.id.ivName);
            this.pointsIcon = itemView.findViewById(R.id.ivPoints);
            this.timeIcon = itemView.findViewById(R.id.ivTime);

            this.position = itemView.findViewById(R.id.tvPosition);
            this.name = itemView.findViewById(R.id.tvName);
            this.time = itemView.findViewById(R.id.tvTime);
            this.points = itemView.findViewById(R.id.tvPoints);
        }
    }
}
