/*
 * Binds a list of SubscriptionItem objects to RecyclerView rows. onCreateViewHolder inflates the
 * row layout, and ViewHolder looks up its views once. onBindViewHolder then maps each item's
 * product id to a type icon, a price icon, a title and an optional info message, and fills the
 * row. The purchase and availability strings are parsed as GMT timestamps by stringToDate and
 * reformatted by getDateFormat before being put into two localized templates. The constructor's
 * context is used for inflation, string lookup and the info dialog.
 */
package hu.drabezo.kreszteszt.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import hu.drabezo.kreszteszt.R;
import hu.drabezo.kreszteszt.model.subscription.SubscriptionItem;
import hu.drabezo.kreszteszt.utils.KTHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class SubscriptionAdapter extends RecyclerView.Adapter<SubscriptionAdapter.ViewHolder> {
    private Context context;
    /**
     * Stored as given, without a copy; getItemCount and onBindViewHolder both read this same list
     * object.
     */
    private List<SubscriptionItem> items;

    public SubscriptionAdapter(Context context, List<SubscriptionItem> items) {
        this.context = context;
        this.items = items;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the adapter's own context and no parent, so each call builds a fresh row
        // that ViewHolder wraps.
        View view = View.inflate(context, R.layout.subscription_adapter_item, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SubscriptionItem current = items.get(position);
        String title = "";

        // Zero means no drawable; the later checks skip setBackgroundResource for it. For an id
        // that no case matches, the title stays empty and the info icon is hidden.
        int iconResource = 0;
        int icon = 0;
        boolean showInfo = false;
        int infoMsgRes = 0;

        // Car ids get the auto type icon and motor ids the motor one. Only the endless and award
        // ids turn on the info message. For example, "hu.drabezo.kreszteszt.motor.award.weekly"
        // yields the motor icon, the trophy, the award title and the awards message.
        switch (current.getId()) {
            case "hu.drabezo.kreszteszt.car.endless.android":

                icon = R.drawable.ic_dashboard_auto_inactive;
                iconResource = R.drawable.ic_price_1;
                showInfo = true;
                title = context.getResources().getString(R.string.subscription_endless_title);
                infoMsgRes = R.string.endless_subscription_msg;
                break;

            case "hu.drabezo.kreszteszt.car.monthly.android":
                icon = R.drawable.ic_dashboard_auto_inactive;
                iconResource = R.drawable.ic_price_2;
                title = context.getResources().getString(R.string.subscription_list_item_month_title);
                break;
            case "hu.drabezo.kreszteszt.car.quarter.android":
                icon = R.drawable.ic_dashboard_auto_inactive;
                iconResource = R.drawable.ic_price_3;
                title = context.getResources().getString(R.string.subscription_list_item_quarter_title);
                break;
            case "hu.drabezo.kreszteszt.car.weekly.android":
                icon = R.drawable.ic_dashboard_auto_inactive;
                iconResource = R.drawable.ic_price_1;
                title = context.getResources().getString(R.string.subscription_list_item_week_title);
                break;
            case "hu.drabezo.kreszteszt.motor.endless.android":
                icon = R.drawable.ic_dashboard_motor_inactive;
                iconResource = R.drawable.ic_price_1;
                showInfo = true;
                title = context.getResources().getString(R.string.subscription_endless_title);
                infoMsgRes = R.string.endless_subscription_msg;
                break;

            case "hu.drabezo.kreszteszt.motor.monthly.android":
                icon = R.drawable.ic_dashboard_motor_inactive;
                iconResource = R.drawable.ic_price_2;
                title = context.getResources().getString(R.string.subscription_list_item_month_title);
                break;
            case "hu.drabezo.kreszteszt.motor.quarter.android":
                icon = R.drawable.ic_dashboard_motor_inactive;
                iconResource = R.drawable.ic_price_3;
                title = context.getResources().getString(R.string.subscription_list_item_quarter_title);
                break;
            case "hu.drabezo.kreszteszt.motor.weekly.android":
                icon = R.drawable.ic_dashboard_motor_inactive;
                iconResource = R.drawable.ic_price_1;
                title = context.getResources().getString(R.string.subscription_list_item_week_title);

                break;
            case "hu.drabezo.kreszteszt.motor.award.weekly":
                icon = R.drawable.ic_dashboard_motor_inactive;
                showInfo = true;
                iconResource = R.drawable.icon_trophy;
                title = context.getResources().getString(R.string.subscription_award_title);
                infoMsgRes = R.string.awards_subscription_msg;
                break;
            case "hu.drabezo.kreszteszt.motor.trial.android":
                icon = R.drawable.ic_dashboard_motor_inactive;
                iconResource = R.drawable.ic_price_1;
                title = context.getResources().getString(R.string.subscription_trial_title);
                break;
            case "hu.drabezo.kreszteszt.car.trial.android":
                icon = R.drawable.ic_dashboard_auto_inactive;
                iconResource = R.drawable.ic_price_1;
                title = context.getResources().getString(R.string.subscription_trial_title);
                break;
            case "hu.drabezo.kreszteszt.car.award.weekly":
                icon = R.drawable.ic_dashboard_auto_inactive;
                showInfo = true;
                iconResource = R.drawable.icon_trophy;
                title = context.getResources().getString(R.string.subscription_award_title);
                infoMsgRes = R.string.awards_subscription_msg;
                break;
        }

        // Either result is null when its string does not match the input pattern.
        Date purchasedDate = stringToDate(current.getPurchased());
        Date availabilityDate = stringToDate(current.getAvailability());


        // The "{1}" placeholder in the localized template is replaced by the formatted date. Bold
        // is then applied to the first ten characters, so the resolved string must be at least
        // that long or setSpan throws.
        SpannableStringBuilder tmpSpannablePurchased = new SpannableStringBuilder(context.getResources().getString(R.string.profile_subs_purchase_date).replace("{1}", getDateFormat(purchasedDate)));
        tmpSpannablePurchased.setSpan(new StyleSpan(Typeface.BOLD), 0,  10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder tmpSpannableEndedDate = new SpannableStringBuilder(context.getResources().getString(R.string.profile_subs_end_date).replace("{1}", getDateFormat(availabilityDate)));
        // Same scheme as the purchase line, but only the first eight characters are bold.
        tmpSpannableEndedDate.setSpan(new StyleSpan(Typeface.BOLD), 0,  8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.title.setText(title);
        holder.tvPurchaseDate.setText(tmpSpannablePurchased);
        holder.tvEndDate.setText(tmpSpannableEndedDate);
        if (icon != 0) {
            holder.typeIcon.setBackgroundResource(icon);
        }

        if (iconResource != 0) {
            holder.icon.setBackgroundResource(iconResource);
        }

        // Rows are recycled, so both branches set the info icon's visibility and the click
        // listener explicitly. Otherwise a row could keep a previous item's icon or dialog.
        if (showInfo) {
            holder.infoIcon.setVisibility(View.VISIBLE);
            // infoMsgRes is reassigned in the switch, so the anonymous listener needs an
            // effectively final copy to capture.
            final int finalInfoMessage = infoMsgRes;
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    KTHelper.showAlertDialogWithoutTitleOneButton(context, finalInfoMessage, android.R.string.ok, null);
                }
            });
        } else {
            holder.infoIcon.setVisibility(View.GONE);
            // Clearing the listener stops taps on recycled rows from opening another item's
            // message.
            holder.rootView.setOnClickListener(null);
        }
    }

    /**
     * Parses a GMT timestamp with millisecond precision and a literal trailing Z. Mismatched text
     * is logged and yields null rather than an exception.
     */
    private Date stringToDate(String date) {

        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
        // The literal 'Z' in the pattern is matched only as text, so the zone must be set here for
        // the time to be read as GMT.
        inputFormat.setTimeZone(TimeZone.getTimeZone("Etc/GMT"));
        try {
            return inputFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Formats in the device's default zone. An input at 10:30 GMT shows as 11:30 on a device whose
     * zone is one hour ahead.
     */
    private String getDateFormat(Date date) {
        SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.getDefault());
        return outputFormat.format(date);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds the row's views, looked up once per inflated row so binding does no further
     * findViewById calls.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        TextView title;
        TextView tvPurchaseDate;
        TextView tvEndDate;
        ImageView icon;
        ImageView typeIcon;
        ImageView infoIcon;


        public ViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            title = itemView.findViewById(R.id.title);
            tvPurchaseDate = itemView.findViewById(R.id.tvPurchaseDate);
            tvEndDate = itemView.findViewById(R.id.tvEndDate);
            icon = itemView.findViewById(R.id.icon);
            typeIcon = itemView.findViewById(R.id.typeIcon);
            infoIcon = itemView.findViewById(R.id.infoIcon);
        }
    }
}
