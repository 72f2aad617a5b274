/*
 * Callbacks around loading active subscriptions: start first, then finish with the
 * SubscriptionsResponse, plus a Context.
 */
package hu.drabezo.kreszteszt.controller.subscription;

import android.content.Context;

import hu.drabezo.kreszteszt.model.subscription.SubscriptionsResponse;

public interface LoadActiveSubscriptionsController {
    void start();

    void finish(SubscriptionsResponse response);

    Context getContext();
}
