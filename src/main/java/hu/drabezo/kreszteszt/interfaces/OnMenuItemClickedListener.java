/*
 * Callback that receives the integer id of the selected navigation item.
 */
package hu.drabezo.kreszteszt.interfaces;

public interface OnMenuItemClickedListener {
    void onNavigationItemSelected(int itemId);
}
