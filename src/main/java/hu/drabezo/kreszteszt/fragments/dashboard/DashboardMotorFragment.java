package hu.drabezo.kreszteszt.fragments.dashboard;

import hu.drabezo.kreszteszt.controller.QuizTypeSelectListener;
import hu.drabezo.kreszteszt.model.Question;

/**
 * Dashboard card for MOTOR. The tag is the canonical class name, unique per subclass.
 */
public class DashboardMotorFragment extends BaseDashboardFragment {

    public DashboardMotorFragment(QuizTypeSelectListener listener) {

        super(listener);
    }

    /**
     * Used by the system to rebuild the card; a tap then reports to the host activity.
     */
    public DashboardMotorFragment() {

        super(null);
    }

    @Override
    public String getFragmentTag() {

        return this.getClass().getCanonicalName();
    }

    @Override
    protected Question.TYPE getType() {

        return Question.TYPE.MOTOR;
    }
}
