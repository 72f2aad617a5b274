/*
 * One no-argument callback for a back press in the action bar menu.
 */
package hu.drabezo.kreszteszt.interfaces;

public interface OnActionBarBackClickedListener {
    void onMenuBackPressed();
}
