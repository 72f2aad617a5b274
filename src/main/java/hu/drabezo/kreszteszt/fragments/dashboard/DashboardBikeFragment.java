package hu.drabezo.kreszteszt.fragments.dashboard;

import hu.drabezo.kreszteszt.controller.QuizTypeSelectListener;
import hu.drabezo.kreszteszt.model.Question;

/**
 * Dashboard card for BIKE, which also matches the base class's default resource branch.
 */
public class DashboardBikeFragment extends BaseDashboardFragment {

    public DashboardBikeFragment(QuizTypeSelectListener listener) {

        super(listener);
    }

    /**
     * Used by the system to rebuild the card; a tap then reports to the host activity.
     */
    public DashboardBikeFragment() {

        super(null);
    }

    @Override
    public String getFragmentTag() {

        return this.getClass().getCanonicalName();
    }

    @Override
    protected Question.TYPE getType() {

        return Question.TYPE.BIKE;
    }
}
