/*
 * Contract for marking the navigation menu item with the given ID active.
 */
package hu.drabezo.kreszteszt.controller;

public interface NavigationItemController {
    void changeActiveMenuItem(int selectedItemID);
}
