/*
 * Callback contract for profile deletion: start, finish with success and email-sent flags.
 */
package hu.drabezo.kreszteszt.controller;

import android.content.Context;

public interface DeleteProfileController {
    void start();

    void finish(Boolean success, Boolean emailSent);

    Context getContext();
}
