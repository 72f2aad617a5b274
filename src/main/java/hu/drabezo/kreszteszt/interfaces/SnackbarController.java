/*
 * Shows a snackbar whose message is given by an integer resource id.
 */
package hu.drabezo.kreszteszt.interfaces;

public interface SnackbarController {
    void showSnackbar(int resourceId);
}
