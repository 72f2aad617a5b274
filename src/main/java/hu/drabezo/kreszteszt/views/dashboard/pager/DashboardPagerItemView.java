/*
 * A custom tab item that inflates its own layout and switches between an active look (visible bar
 * plus active icon) and an inactive look (invisible bar plus inactive icon). The attribute
 * constructors read the two icon resources first. init then inflates the layout, finds the icon
 * and bar, and applies the inactive state. After construction, setActive is the only way callers
 * change the look.
 */
package hu.drabezo.kreszteszt.views.dashboard.pager;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.LinearLayoutCompat;

import hu.drabezo.kreszteszt.R;

public class DashboardPagerItemView extends LinearLayout {
    private View rootView;

    private ImageView icon;
    private View activeBar;

    private boolean isActive;

    /**
     * Drawable resource ids. They stay 0 with the one-argument constructor, because only the
     * attribute constructors call initAttrs.
     */
    private int activeIcon, inactiveIcon;

    public DashboardPagerItemView(Context context) {
        super(context);
        init(context);
    }

    public DashboardPagerItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initAttrs must run before init, because init calls setActive(false), which reads
        // inactiveIcon.
        initAttrs(context, attrs);
        init(context);
    }

    public DashboardPagerItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
        init(context);
    }

    public DashboardPagerItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttrs(context, attrs);
        init(context);
    }

    private void init(Context context) {
        rootView = inflate(context, R.layout.dashboard_pager_item_view, null);

        icon = rootView.findViewById(R.id.icon);
        activeBar = rootView.findViewById(R.id.active_bar);

        setActive(false);

        addView(rootView, new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.MATCH_PARENT));
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(
                attrs,
                R.styleable.DashboardPagerItemView
        );

        // Unset attributes fall back to the bike icons, so an item declared in XML without icons
        // still shows the bike pair.
        activeIcon = a.getResourceId(R.styleable.DashboardPagerItemView_activeIcon, R.drawable.ic_dashboard_bike_active);
        inactiveIcon = a.getResourceId(R.styleable.DashboardPagerItemView_inactiveIcon, R.drawable.ic_dashboard_bike_inactive);

        a.recycle();
    }

    public void setActive(boolean active) {
        isActive = active;

        if (isActive) {
            activeBar.setVisibility(View.VISIBLE);

            // A zero id means no icon was resolved, so the current image is left as it is.
            if (activeIcon != 0) icon.setImageResource(activeIcon);
        } else {
            // INVISIBLE rather than GONE keeps the bar's space, so the item's layout does not
            // shift when it is toggled.
            activeBar.setVisibility(View.INVISIBLE);

            if (inactiveIcon != 0) icon.setImageResource(inactiveIcon);
        }
    }
}
