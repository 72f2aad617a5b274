/*
 * Lets a screen set its action bar title from a resource ID and switch the action bar's elements
 * by type.
 */
package hu.drabezo.kreszteszt.controller;

public interface ActionBarController {
    void changeTitle(int resourceId);
    void changeElementsOnActionBar(ActionBarType type);
}
