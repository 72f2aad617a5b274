package hu.drabezo.kreszteszt;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Consumer;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as Android does: starts the launcher activity, follows the activities the app
 * starts and lets the main looper and the AsyncTask pool run until the app rests. Used by the
 * start (Launcher) and by the tests.
 */
public final class AppDriver {

    private static int port;
    /** Told of each screen the app rests on while it is followed (the start prints them). */
    public static Consumer<Activity> onScreen = activity -> { };

    private AppDriver() {
    }

    /** Starts the backend stand-in once for this class loader and points the app at it. */
    public static void backend() throws Exception {
        if (port == 0) {
            port = BackendServer.start(0);
            System.setProperty("kreszteszt.rootUrl", "http://127.0.0.1:" + port + "/");
        }
    }

    /** Starts the manifest's launcher activity and follows the app until it rests. */
    public static Activity launch() throws Exception {
        backend();
        Intent start = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return follow(start(start));
    }

    /** Follows each activity the app has started since, and returns the last one. */
    public static Activity follow(Activity current) throws Exception {
        idle();
        onScreen.accept(current);
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && next.getComponent() != null; ) {
            current = start(next);
            idle();
            onScreen.accept(current);
        }
        return current;
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws Exception {
        return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent)
                .setup().get();
    }

    /** Runs the main looper until it and the AsyncTask pool have nothing left to do. */
    public static void idle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0, quiet = 0; i < 1000 && quiet < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet + 1 : 0;
            Thread.sleep(10);
        }
    }
}
