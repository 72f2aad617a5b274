/*
 * Supplies the SplashActivity that the root check uses as its context and as its result callback.
 */
package hu.drabezo.kreszteszt.asynctasks.root.interfaces;

import hu.drabezo.kreszteszt.activities.SplashActivity;

public interface CheckRootManager {
    SplashActivity getContext();
}
