/*
 * Switches the sign-in dialog state with a boolean and starts sign-in.
 */
package hu.drabezo.kreszteszt.interfaces;

public interface SignInDialogController {
    void changeDialogState(boolean newState);
    void startSignIn();
}
