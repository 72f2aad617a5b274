/*
 * Callbacks for a subscription-creation flow: loading start and end, each outcome, a Context, and
 * logout.
 */
package hu.drabezo.kreszteszt.controller.subscription;

import android.content.Context;

public interface CreateSubscriptionController {
    void showLoading();

    void hideLoading();

    void subscriptionCreated();

    void subscriptionFailed();

    void subscriptionDisabled();

    void alreadyExists();

    Context getContext();

    void logout();
}
