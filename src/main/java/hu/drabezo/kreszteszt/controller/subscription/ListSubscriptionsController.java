/*
 * Listing callback: finished reports whether an unknown error occurred, and getContext supplies a
 * Context.
 */
package hu.drabezo.kreszteszt.controller.subscription;

import android.content.Context;

public interface ListSubscriptionsController {
    void finished(boolean unknownError);
    Context getContext();
}
