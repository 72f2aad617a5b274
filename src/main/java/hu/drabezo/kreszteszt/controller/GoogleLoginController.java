/*
 * Callback contract for Google sign-in: loading toggles, then registration success with response,
 * or failure.
 */
package hu.drabezo.kreszteszt.controller;

import hu.drabezo.kreszteszt.model.registration.RegistrationResponse;

public interface GoogleLoginController {
    void showLoading();

    void hideLoading();

    void registrationSuccess(RegistrationResponse response);

    void registrationFailed();
}
