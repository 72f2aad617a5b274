/*
 * Contract with two no-argument actions: begin a Google sign-in and log out.
 */
package hu.drabezo.kreszteszt.interfaces;

public interface GoogleSignInController {
    void startSignIn();
    void logout();
}
