/*
 * A three-item tab strip (bike, motor, auto) that tracks which item is active and reports taps as
 * a numeric step to a DashboardPagerController. With the hideBike attribute set, the bike item is
 * hidden and steps shift down by one, so motor is step 0 and auto is step 1. Taps go through
 * onClick, which updates the highlight and then notifies the controller. changeStep lets outside
 * code move the highlight without any callback. disable and enable detach and reattach the click
 * listeners.
 */
package hu.drabezo.kreszteszt.views.dashboard.pager;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.LinearLayoutCompat;

import hu.drabezo.kreszteszt.R;
import hu.drabezo.kreszteszt.controller.DashboardPagerController;

public class DashboardPagerView extends LinearLayout implements View.OnClickListener {
    private View rootView;
    private Context context;

    private DashboardPagerItemView piBike;
    private DashboardPagerItemView piMotor;
    private DashboardPagerItemView piAuto;

    private DashboardPagerController controller;

    /**
     * Read from XML by initAttrs before init runs. It stays false for views built with the
     * one-argument constructor.
     */
    private boolean hideBike;

    public DashboardPagerView(Context context) {
        super(context);
        init(context);
    }

    public DashboardPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
        init(context);
    }

    public DashboardPagerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
        init(context);
    }

    public DashboardPagerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttrs(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;

        rootView = inflate(context, R.layout.dashboard_pager_view, null);

        piBike = rootView.findViewById(R.id.piBike);
        piMotor = rootView.findViewById(R.id.piMotor);
        piAuto = rootView.findViewById(R.id.piAuto);

        piBike.setOnClickListener(this);
        piMotor.setOnClickListener(this);
        piAuto.setOnClickListener(this);

        piBike.setActive(true);
        piMotor.setActive(false);
        piAuto.setActive(false);

        // Bike was made active above and is then hidden, so motor becomes the active first visible
        // item; the gone bike item keeps its own active state.
        if (hideBike) {
            piBike.setVisibility(View.GONE);
            piMotor.setActive(true);
        }

        addView(rootView, new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.MATCH_PARENT));
    }

    /**
     * Must be called before the first tap, since onClick calls the controller without a null
     * check.
     */
    public void setController(DashboardPagerController controller) {
        this.controller = controller;
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(
                attrs,
                R.styleable.DashboardPagerView
        );

        hideBike = a.getBoolean(R.styleable.DashboardPagerView_hideBike, false);

        a.recycle();
    }

    @Override
    public void onClick(View view) {
        // The step is the position among visible items: tapping auto gives 1 with hideBike and 2
        // without it.
        int step = 0;

        if (view == piMotor) {
            step = hideBike ? 0 : 1;

            piBike.setActive(false);
            piAuto.setActive(false);
            piMotor.setActive(true);
        } else if (view == piAuto) {
            step = hideBike ? 1 : 2;

            piBike.setActive(false);
            piAuto.setActive(true);
            piMotor.setActive(false);
        } else {
            step = 0;

            piBike.setActive(true);
            piAuto.setActive(false);
            piMotor.setActive(false);
        }

        // The highlight is updated before the controller is notified.
        controller.stepChanged(step);
    }

    /**
     * Mirrors onClick's step mapping but only updates the highlight and never calls the
     * controller, so a controller can call it without getting stepChanged back. With hideBike,
     * steps other than 0 and 1 are ignored. Without it, any step other than 1 or 2, such as -1 or
     * 5, selects bike.
     */
    public void changeStep(int step) {
        if (hideBike) {
            if (step == 0) {
                piBike.setActive(false);
                piAuto.setActive(false);
                piMotor.setActive(true);
            } else if (step == 1) {
                piBike.setActive(false);
                piAuto.setActive(true);
                piMotor.setActive(false);
            }
        } else {
            if (step == 1) {
                piBike.setActive(false);
                piAuto.setActive(false);
                piMotor.setActive(true);
            } else if (step == 2) {
                piBike.setActive(false);
                piAuto.setActive(true);
                piMotor.setActive(false);
            } else {
                piBike.setActive(true);
                piAuto.setActive(false);
                piMotor.setActive(false);
            }
        }
    }

    /**
     * Removes the listeners so taps no longer change the step; enable restores them with this view
     * as the handler.
     */
    public void disable() {
        piBike.setOnClickListener(null);
        piMotor.setOnClickListener(null);
        piAuto.setOnClickListener(null);
    }

    public void enable() {
        piBike.setOnClickListener(this);
        piMotor.setOnClickListener(this);
        piAuto.setOnClickListener(this);
    }
}
