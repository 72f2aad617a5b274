/*
 * Contract for switching the displayed screen to a given BaseFragment.
 */
package hu.drabezo.kreszteszt.controller;

import hu.drabezo.kreszteszt.fragments.BaseFragment;

public interface FragmentChanger {
    void replaceFragment(BaseFragment fragment);
}
