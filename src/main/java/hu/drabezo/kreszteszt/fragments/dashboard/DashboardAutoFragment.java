package hu.drabezo.kreszteszt.fragments.dashboard;

import hu.drabezo.kreszteszt.controller.QuizTypeSelectListener;
import hu.drabezo.kreszteszt.model.Question;

/**
 * Dashboard card for AUTO. The tag is the canonical class name, which is distinct per subclass.
 */
public class DashboardAutoFragment extends BaseDashboardFragment {

    public DashboardAutoFragment(QuizTypeSelectListener listener) {

        super(listener);
    }

    /**
     * Used by the system to rebuild the card; a tap then reports to the host activity.
     */
    public DashboardAutoFragment() {

        super(null);
    }

    @Override
    public String getFragmentTag() {

        return this.getClass().getCanonicalName();
    }

    @Override
    protected Question.TYPE getType() {

        return Question.TYPE.AUTO;
    }
}
