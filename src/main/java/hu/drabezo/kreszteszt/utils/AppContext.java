package hu.drabezo.kreszteszt.utils;

import android.content.Context;

/**
 * Process-wide application context, set by MainActivity before the database is first used.
 */
public class AppContext {
    private static Context context;

    public static void setContext(Context context) {
        // The application context, so no activity is kept alive here.
        AppContext.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
