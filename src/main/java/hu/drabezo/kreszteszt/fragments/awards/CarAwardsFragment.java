package hu.drabezo.kreszteszt.fragments.awards;

import android.view.View;

import hu.drabezo.kreszteszt.model.Question;

/**
 * Awards list for AUTO. The canonical class name as tag keeps it distinct from the motor list.
 */
public class CarAwardsFragment extends BaseAwardsFragment {

    public CarAwardsFragment(boolean loadContent) {
        super(loadContent);
    }

    /**
     * Used by the system to rebuild the page, which then loads on reload().
     */
    public CarAwardsFragment() {
        super(false);
    }

    @Override
    public String getFragmentTag() {
        return getClass().getCanonicalName();
    }

    @Override
    protected void findViews(View v) {
        super.findViews(v);
    }

    @Override
    protected Question.TYPE getType() {
        return Question.TYPE.AUTO;
    }
}
