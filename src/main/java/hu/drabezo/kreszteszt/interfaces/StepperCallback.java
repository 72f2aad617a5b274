/*
 * Stepper navigation callbacks, one for the back button and one for next.
 */
package hu.drabezo.kreszteszt.interfaces;

public interface StepperCallback {
    void backButtonClicked();
    void nextButtonClicked();
}
