/*
 * Pager adapter for the awards screen; FragmentListPagerAdapter does all the work, serving the
 * passed fragments by list position.
 */
package hu.drabezo.kreszteszt.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

/**
 * The awards pages: motor, car.
 */
public class AwardsPagerAdapter extends FragmentListPagerAdapter {
    public AwardsPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
        super(fragmentManager, fragments);
    }
}
