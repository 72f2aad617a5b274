/*
 * Contract for running questions: accept a picked Answer with its Question and RandomSequence,
 * advance, start or pause a timer with a started flag, report review and exam modes, and show
 * errors by resource id.
 */
package hu.drabezo.kreszteszt.interfaces;

import hu.drabezo.kreszteszt.model.Answer;
import hu.drabezo.kreszteszt.model.Question;
import hu.drabezo.kreszteszt.utils.RandomSequence;

public interface PickAnswer {
    void pickAnswer(final Question actualQuestion, final Answer pickedAnswer, final RandomSequence randomSequence);
    void nextQuestion();
    boolean isAnswered();
    void startTimer();
    void pauseTimer();
    boolean isTimerAlreadyStarted();
    void setIsTimerAlreadyStarted(boolean isTimerAlreadyStarted);
    boolean isReview();
    boolean isExam();
    void showError(int resourceId);
}
