/*
 * Base class for screens, built as a template. onCreateView inflates getLayout(), casts the
 * hosting activity to four controller interfaces, calls findViews and then initViews, and finally
 * updates the action bar. The host activity must implement all four interfaces, or the casts throw
 * ClassCastException. Subclasses can use the controllers in both hooks. initViews can also rely on
 * the views that findViews has found.
 */
package hu.drabezo.kreszteszt.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import hu.drabezo.kreszteszt.controller.ActionBarController;
import hu.drabezo.kreszteszt.controller.ActionBarType;
import hu.drabezo.kreszteszt.controller.FragmentChanger;
import hu.drabezo.kreszteszt.controller.LoadingController;
import hu.drabezo.kreszteszt.controller.NavigationItemController;

public abstract class BaseFragment extends Fragment {
    protected LoadingController loadingController;
    protected NavigationItemController navigationItemController;
    protected FragmentChanger fragmentChanger;
    private ActionBarController actionBarController;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = View.inflate(getActivity(), getLayout(), null);

        navigationItemController = (NavigationItemController) getActivity();
        actionBarController = (ActionBarController) getActivity();
        loadingController = (LoadingController) getActivity();
        fragmentChanger = (FragmentChanger) getActivity();

        findViews(layout);
        initViews();

        ActionBarType actionBarType = getActionBarType();
        // This runs after initViews, so the subclass is fully set up before its action bar type
        // and title are read.
        actionBarController.changeElementsOnActionBar(actionBarType);

        int titleResID = getTitleResID();
        // A title id of 0, which is the default, means the current title is left as it is.
        if (titleResID != 0)
            actionBarController.changeTitle(titleResID);

        return layout;
    }

    protected abstract void findViews(View layout);

    protected abstract void initViews();

    protected abstract int getLayout();

    public abstract String getFragmentTag();

    /**
     * Subclasses override this to show different action bar elements. The default is MenuWithLogo.
     */
    public ActionBarType getActionBarType() {
        return ActionBarType.MenuWithLogo;
    }

    public int getTitleResID() {
        return 0;
    }
}
