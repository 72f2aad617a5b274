/*
 * Two callbacks, one for the navigation menu opening and one for it closing.
 */
package hu.drabezo.kreszteszt.interfaces;

public interface OnNavigationMenuToggleListener {
    void onNavigationMenuOpened();
    void onNavigationMenuClosed();
}
