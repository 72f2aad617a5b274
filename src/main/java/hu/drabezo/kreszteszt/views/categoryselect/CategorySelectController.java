/*
 * Callback taking a chosen category index; the picker views send 0 to 9.
 */
package hu.drabezo.kreszteszt.views.categoryselect;

public interface CategorySelectController {
    void categorySelected(int category);
}
