/*
 * Pager adapter for the leaderboard; the list passed in is kept as is, and its order decides which
 * fragment each page shows.
 */
package hu.drabezo.kreszteszt.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

/**
 * The leaderboard pages: motor, car.
 */
public class LeaderboardPagerAdapter extends FragmentListPagerAdapter {
    public LeaderboardPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
        super(fragmentManager, fragments);
    }
}
