package hu.drabezo.kreszteszt.controller;

import hu.drabezo.kreszteszt.model.Question;

/**
 * Receives the quiz type the user picked.
 */
public interface QuizTypeSelectListener {
    void onQuizTypeSelected(Question.TYPE type);
}
