package hu.drabezo.kreszteszt;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.AsyncTask;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import backend.BackendServer;
import com.google.firebase.auth.FirebaseAuth;
import hu.drabezo.kreszteszt.controller.SettingsSharedPreferences;
import hu.drabezo.kreszteszt.model.UserSession;
import hu.drabezo.kreszteszt.utils.KTHelper;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as Android does: starts the launcher activity, follows the activities the app
 * starts and lets the main looper and the AsyncTask pool run until the app rests. Used by the
 * start (Launcher) and by the tests.
 */
public final class AppDriver {

    private static int port;
    /** AsyncTasks handed out and not yet done. */
    private static final AtomicInteger tasks = new AtomicInteger();
    /** The account id the Google sign-in stand-in answers with by default. */
    public static final String GOOGLE_ID = "100000000000000000001";
    /** The activities below the one on top, as in Android's back stack. */
    private static final Deque<Activity> below = new ArrayDeque<>();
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

    /**
     * Sets the app up as a returning user finds it: the tutorial seen, signed out, no history
     * loaded, and a backend with no users or results.
     */
    public static void returningUser() throws Exception {
        backend();
        BackendServer.store = new BackendServer.Store();
        FirebaseAuth.getInstance().signOut();
        UserSession.getInstance().clearUser();
        KTHelper.setHistories(null);
        SettingsSharedPreferences.saveTutorialShown(RuntimeEnvironment.getApplication());
        SettingsSharedPreferences.saveTutorialAwardsShown(RuntimeEnvironment.getApplication());
    }

    /** Starts the manifest's launcher activity and follows the app until it rests. */
    @SuppressWarnings("unchecked")
    public static Activity launch() throws Exception {
        backend();
        countTasks();
        below.clear();
        // Android creates the manifest's content providers when the app's process starts.
        Application app = RuntimeEnvironment.getApplication();
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.setupContentProvider((Class<? extends ContentProvider>) Class.forName(provider.name), provider.authority);
        }
        Intent start = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return follow(start(start));
    }

    /**
     * Follows each activity the app has started since, and returns the one on top. When the top
     * activity finishes, the one below it comes back and gets its result, as on Android. An
     * intent for another app stays queued for the caller to see.
     */
    public static Activity follow(Activity current) throws Exception {
        idle();
        onScreen.accept(current);
        while (true) {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                below.push(current);
                current = start(next);
            } else if (current.isFinishing() && below.stream().anyMatch(activity -> !activity.isFinishing())) {
                Activity finished = current;
                while ((current = below.pop()).isFinishing()) {
                }
                ShadowActivity.IntentForResult request = shadowOf(current).getNextStartedActivityForResult();
                if (request != null) {
                    shadowOf(current).receiveResult(request.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
                }
            } else {
                return current;
            }
            idle();
            onScreen.accept(current);
        }
    }

    /** Taps the shown sign-in button and follows the app through the Google sign-in stand-in. */
    public static void signIn(Activity activity) throws Exception {
        shown(activity, R.id.signInButton).performClick();
        follow(activity);
    }

    /** The shown view with that id (several, such as the sign-in cards, may share one), else the first. */
    public static View shown(Activity activity, int id) {
        View shown = shown(activity.getWindow().getDecorView(), id);
        return shown != null ? shown : activity.findViewById(id);
    }

    private static View shown(View view, int id) {
        if (view.getId() == id && view.isShown() && view.getGlobalVisibleRect(new Rect())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws Exception {
        return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent)
                .setup().get();
    }

    /** Runs the main looper until it and the AsyncTasks have nothing left to do. */
    public static void idle() throws InterruptedException {
        countTasks();
        for (int i = 0, quiet = 0; i < 1000 && quiet < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            quiet = tasks.get() == 0 ? quiet + 1 : 0;
            Thread.sleep(10);
        }
    }

    /** AsyncTasks still run on the real pool; this counts them until they are done. */
    private static void countTasks() {
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            tasks.incrementAndGet();
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                try {
                    task.run();
                } finally {
                    tasks.decrementAndGet();
                }
            });
        });
    }
}
