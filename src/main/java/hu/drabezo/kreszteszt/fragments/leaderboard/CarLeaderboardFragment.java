/*
 * Leaderboard page for the AUTO type, using every screen and load step of BaseLeaderboardFragment.
 */
package hu.drabezo.kreszteszt.fragments.leaderboard;

import android.view.View;

import hu.drabezo.kreszteszt.model.Question;

public class CarLeaderboardFragment extends BaseLeaderboardFragment {

    /**
     * Passing true makes initViews load the list as soon as it runs.
     */
    public CarLeaderboardFragment(boolean loadContent) {
        super(loadContent);
    }

    /**
     * Used by the system to rebuild the page, which then loads on reload().
     */
    public CarLeaderboardFragment() {
        super(false);
    }

    @Override
    public String getFragmentTag() {
        return this.getClass().getCanonicalName();
    }

    /**
     * Adds nothing to the base findViews.
     */
    @Override
    protected void findViews(View view) {
        super.findViews(view);
    }

    @Override
    protected Question.TYPE getType() {
        // AUTO also selects the car empty icon.
        return Question.TYPE.AUTO;
    }
}
