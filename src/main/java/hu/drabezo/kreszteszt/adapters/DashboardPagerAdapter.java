/*
 * Pager adapter for the dashboard; it adds nothing to FragmentListPagerAdapter, which pages
 * through the passed fragments in list order.
 */
package hu.drabezo.kreszteszt.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

/**
 * The dashboard pages: bike, motor, auto.
 */
public class DashboardPagerAdapter extends FragmentListPagerAdapter {
    public DashboardPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
        super(fragmentManager, fragments);
    }
}
