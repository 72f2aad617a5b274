/*
 * Starts a test for a vehicle TYPE, over all categories or over one category.
 */
package hu.drabezo.kreszteszt.interfaces;

import hu.drabezo.kreszteszt.model.Question;

public interface TestRunner {
    void startTest(Question.TYPE vehicle, boolean isAllCategories, int category);
}
