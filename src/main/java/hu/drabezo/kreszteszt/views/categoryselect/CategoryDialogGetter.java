/*
 * Gives callers access to a category picker dialog view.
 */
package hu.drabezo.kreszteszt.views.categoryselect;

public interface CategoryDialogGetter {
    CategorySelectDialogView getCategoryDialog();
}
