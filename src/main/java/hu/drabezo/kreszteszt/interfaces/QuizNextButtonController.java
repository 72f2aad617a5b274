/*
 * Shows or hides the next button, each call carrying an integer button state.
 */
package hu.drabezo.kreszteszt.interfaces;

public interface QuizNextButtonController {
    void showNextButton(int buttonState);
    void hideNextButton(int buttonState);
}
