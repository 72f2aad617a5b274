/*
 * Callback that ActionBarHandler's next button calls on each tap, when registered.
 */
package hu.drabezo.kreszteszt.controller;

public interface OnNextButtonClickedListener {
    void onNextButtonClicked();
}
