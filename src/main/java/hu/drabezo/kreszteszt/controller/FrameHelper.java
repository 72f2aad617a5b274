/*
 * Wraps the activity's FragmentManager to show BaseFragments in one container, adding each to the
 * back stack under its own getFragmentTag. replaceFragment can unwind back to a screen already on
 * the stack instead of adding a duplicate, removeFragment removes a fragment and pops one entry,
 * and removeAndAddNewFragment swaps out the top fragment. Each method begins a fresh transaction,
 * stores it in the shared field and commits it before returning, so no transaction stays open
 * between calls.
 */
package hu.drabezo.kreszteszt.controller;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import hu.drabezo.kreszteszt.R;
import hu.drabezo.kreszteszt.fragments.BaseFragment;

public class FrameHelper {
    private AppCompatActivity activity;
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    private FrameLayout container;

    public FrameHelper(AppCompatActivity activity, FrameLayout container) {
        this.activity = activity;
        this.container = container;
        this.fragmentManager = activity.getSupportFragmentManager();
    }

    public void replaceFragment(BaseFragment fragment, Bundle bundle) {
        replaceFragment(fragment, bundle, true);
    }

    public void replaceFragment(BaseFragment fragment) {
        replaceFragment(fragment, null);
    }

    /**
     * With checkBackStack, a matching tag already on the stack means unwinding instead of adding.
     * Example: stack tags A, B, C and a request for B give backIndex 1; the loop handles only
     * index 2, removes C and pops its entry, leaving A, B. The method then returns without
     * committing a new transaction, so the passed fragment instance is only used for its tag and
     * arguments.
     */
    public void replaceFragment(BaseFragment fragment, Bundle bundle, boolean checkBackStack) {
        // Arguments are set before any transaction, as setArguments requires the fragment to be
        // unattached.
        if (bundle != null) {
            fragment.setArguments(bundle);
        }

        if (checkBackStack) {
            int backStackCount = fragmentManager.getBackStackEntryCount();
            int backIndex = -1;
            for (int i = 0; i < backStackCount; i++) {
                FragmentManager.BackStackEntry backStackEntry = fragmentManager.getBackStackEntryAt(i);
                String fragmentTag = backStackEntry.getName();
                if (fragmentTag.equals(fragment.getFragmentTag())) {
                    backIndex = i;
                    break;
                }
            }

            if (backIndex != -1) {
                backStackCount = backStackCount - 1;
                // Walks from the top entry down to just above the match; the match itself stays.
                while (backStackCount > backIndex) {
                    // popBackStack is queued rather than run at once, so the entry indices read
                    // here stay valid while the loop runs.
                    FragmentManager.BackStackEntry backStackEntry = fragmentManager.getBackStackEntryAt(backStackCount);
                    String fragmentTag = backStackEntry.getName();
                    Fragment fr = getFragment(fragmentTag);
                    if (fr != null) {
                        removeFragment(fr);
                    }
                    backStackCount--;
                }
                return;
            }
        }

        transaction = fragmentManager.beginTransaction();
        // The four animators are enter, exit, pop-enter and pop-exit, so going forward and back
        // both slide.
        transaction.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right, R.animator.slide_in_left, R.animator.slide_out_right);
        transaction.replace(container.getId(), fragment, fragment.getFragmentTag());
        // The back stack entry is named with the fragment tag, which is what the lookup loop above
        // matches against.
        transaction.addToBackStack(fragment.getFragmentTag());
        transaction.commit();
    }

    /**
     * Commits the removal, then pops the top back stack entry as a separate queued step.
     */
    public void removeFragment(Fragment fragment) {
        transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right, R.animator.slide_in_left, R.animator.slide_out_right);
        transaction.remove(fragment);
        transaction.commit();
        popBackStack();
    }

    /**
     * Removes whatever is in the container and pops one entry, then shows the new fragment with
     * its own back stack entry; unlike replaceFragment, it never searches the stack for the tag.
     */
    public void removeAndAddNewFragment(BaseFragment fragment, Bundle bundle) {
        if (bundle != null) {
            fragment.setArguments(bundle);
        }

        Fragment current = getTopFragment();
        if (current != null) {
            removeFragment(current);
        }

        transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right, R.animator.slide_in_left, R.animator.slide_out_right);
        transaction.replace(container.getId(), fragment, fragment.getFragmentTag());
        transaction.addToBackStack(fragment.getFragmentTag());
        transaction.commit();
    }

    /**
     * The pop itself is queued on the manager; the transaction begun here is committed separately.
     */
    public void popBackStack() {
        transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right, R.animator.slide_in_left, R.animator.slide_out_right);
        fragmentManager.popBackStack();
        transaction.commit();
    }

    /**
     * Null if the manager or container is missing, or if nothing is in the container.
     */
    public Fragment getTopFragment() {
        if (fragmentManager != null && container != null) {
            return fragmentManager.findFragmentById(container.getId());
        }
        return null;
    }

    private Fragment getFragment(String tag) {
        return fragmentManager.findFragmentByTag(tag);
    }
}
