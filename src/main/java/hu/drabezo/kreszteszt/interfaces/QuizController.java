/*
 * Contract to build a new quiz, report its vehicle TYPE, replay a History and hide buttons.
 */
package hu.drabezo.kreszteszt.interfaces;

import hu.drabezo.kreszteszt.model.History;
import hu.drabezo.kreszteszt.model.Question;

public interface QuizController {
    void generateNewQuiz();
    Question.TYPE getQuizType();
    void review(History actualRecord);
    void hideButtons();
}
