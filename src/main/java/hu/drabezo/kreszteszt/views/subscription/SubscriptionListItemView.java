/*
 * Compound view that inflates its own layout and adds it as the only child, filling this
 * LinearLayout. The title is set once from the XML attribute, and the price is filled in later
 * through setPrice.
 */
package hu.drabezo.kreszteszt.views.subscription;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import hu.drabezo.kreszteszt.R;

/**
 * One subscription period in the list: its title, from the subscriptionTitle attribute, and its
 * price.
 */
public class SubscriptionListItemView extends LinearLayout {
    private TextView price;

    public SubscriptionListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated with a null root, so the layout params are given explicitly when the view is
        // added below.
        View view = inflate(context, R.layout.subscription_list_item_view, null);
        price = view.findViewById(R.id.price);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SubscriptionListItemView);
        // A result of 0 means the attribute was not set, and the layout's own title text stays.
        int titleID = a.getResourceId(R.styleable.SubscriptionListItemView_subscriptionTitle, 0);
        // Recycled right after reading, since the TypedArray is not needed again.
        a.recycle();
        if (titleID != 0) {
            ((TextView) view.findViewById(R.id.title)).setText(titleID);
        }

        addView(view, new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.MATCH_PARENT));
    }

    public void setPrice(String price) {
        this.price.setText(price);
    }
}
