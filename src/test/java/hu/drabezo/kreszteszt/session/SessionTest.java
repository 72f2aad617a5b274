/*
 * Tests sign-in, session restore and token handling through Robolectric. Each checks
 * SettingsSharedPreferences, the UserSession singleton and the token map in the store of
 * BackendServer against each other. Most tests launch the app and sign in from a card or the
 * profile row. They then change server or stored state and relaunch, so start-up has to react to
 * it. The fragment on top of the container, read through top, shows which screen a flow reached.
 */
package hu.drabezo.kreszteszt.session;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;

import backend.BackendServer;
import hu.drabezo.kreszteszt.AppDriver;
import hu.drabezo.kreszteszt.R;
import hu.drabezo.kreszteszt.activities.MainActivity;
import hu.drabezo.kreszteszt.controller.SettingsSharedPreferences;
import hu.drabezo.kreszteszt.fragments.PreTestFragment;
import hu.drabezo.kreszteszt.fragments.ProfileFragment;
import hu.drabezo.kreszteszt.fragments.subscription.SubscriptionListFragment;
import hu.drabezo.kreszteszt.model.Question;
import hu.drabezo.kreszteszt.model.UserSession;
import hu.drabezo.kreszteszt.model.subscription.SubscriptionContainer;
import hu.drabezo.kreszteszt.utils.Constants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sign-in through the cards, session restore at start, token refresh and the splash's 401, against
 * the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    /**
     * Shared context for preferences, string resources and the connectivity service.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void signedOut() throws Exception {
        AppDriver.returningUser();
        // Empties the shared subscription container, so no test starts with subscriptions left by
        // another.
        SubscriptionContainer.getInstance().setUserSubscriptions(new ArrayList<>(), new ArrayList<>());
    }

    @Test
    public void carCardSignsInToSubscriptionListWhereTrialIsRefused() throws Exception {
        MainActivity main = (MainActivity) AppDriver.launch();
        main.onQuizTypeSelected(Question.TYPE.AUTO);
        AppDriver.signIn(main);

        // The stored token must map to the signed-in user on the server and equal the session's
        // token.
        String token = SettingsSharedPreferences.getAccessToken(app);
        assertEquals(AppDriver.GOOGLE_ID, BackendServer.store.accessTokens.get(token).userId);
        assertEquals(token, UserSession.getInstance().getAccessToken());
        assertEquals("Teszt Elek", UserSession.getInstance().getDisplayName());
        // Without a subscription, the car card leads on to the subscription list.
        assertTrue(top(main) instanceof SubscriptionListFragment);

        // Choosing the trial there is refused with the subscription_disabled alert.
        main.findViewById(R.id.trialCardView).performClick();
        AppDriver.idle();
        assertEquals(app.getString(R.string.subscription_disabled),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void profileRowSignsInAndOpensProfile() throws Exception {
        MainActivity main = (MainActivity) AppDriver.launch();
        // The profile row asks for sign-in as well, and the profile opens afterwards.
        main.onNavigationItemSelected(Constants.MENU_POSITION_PROFILE);
        AppDriver.signIn(main);

        assertEquals(AppDriver.GOOGLE_ID, UserSession.getInstance().getUserID());
        assertTrue(top(main) instanceof ProfileFragment);
    }

    @Test
    public void storedSessionIsRestoredAtStart() throws Exception {
        MainActivity main = (MainActivity) AppDriver.launch();
        main.onNavigationItemSelected(Constants.MENU_POSITION_PROFILE);
        AppDriver.signIn(main);
        // A week of car subscription is added, so a restored session can reach the pre-test
        // screen.
        BackendServer.store.users.get(AppDriver.GOOGLE_ID).subscriptions.add(new BackendServer.Subscription(
                Constants.SUBSCRIPTION_ID_CAR_WEEKLY, Instant.now(), Instant.now().plus(7, ChronoUnit.DAYS)));
        // Clearing the in-memory session means the relaunch has to restore it from the stored
        // token.
        UserSession.getInstance().clearUser();

        main = (MainActivity) AppDriver.launch();
        assertEquals(SettingsSharedPreferences.getAccessToken(app), UserSession.getInstance().getAccessToken());
        main.onQuizTypeSelected(Question.TYPE.AUTO);
        AppDriver.idle();
        assertTrue(top(main) instanceof PreTestFragment);
    }

    @Test
    public void tokenNearExpiryIsRefreshedBeforeTheCall() throws Exception {
        MainActivity main = (MainActivity) AppDriver.launch();
        main.onNavigationItemSelected(Constants.MENU_POSITION_PROFILE);
        AppDriver.signIn(main);
        String oldToken = SettingsSharedPreferences.getAccessToken(app);
        // Nanoseconds are dropped so the server's expiry equals the stored string, which the
        // pattern writes to the second.
        LocalDateTime soon = LocalDateTime.now().plusHours(3).withNano(0);
        BackendServer.store.accessTokens.get(oldToken).expires = soon;
        SettingsSharedPreferences.saveExpIn(app, soon.format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")));

        // The relaunch must refresh before its calls, giving a new token that maps to the same
        // user and replaces the session's token.
        AppDriver.launch();
        String newToken = SettingsSharedPreferences.getAccessToken(app);
        assertNotEquals(oldToken, newToken);
        assertEquals(AppDriver.GOOGLE_ID, BackendServer.store.accessTokens.get(newToken).userId);
        assertEquals(newToken, UserSession.getInstance().getAccessToken());
    }

    @Test
    public void unauthorizedSplashRefreshClearsStoredCredentials() throws Exception {
        MainActivity main = (MainActivity) AppDriver.launch();
        main.onNavigationItemSelected(Constants.MENU_POSITION_PROFILE);
        AppDriver.signIn(main);
        // The token expired a second ago, so the server refuses the splash's refresh with 401.
        BackendServer.store.accessTokens.get(SettingsSharedPreferences.getAccessToken(app)).expires =
                LocalDateTime.now().minusSeconds(1);

        main = (MainActivity) AppDriver.launch();
        // Both stored tokens and the session token become empty, and the profile shows the sign-in
        // button again.
        assertEquals("", SettingsSharedPreferences.getAccessToken(app));
        assertEquals("", SettingsSharedPreferences.getRefreshToken(app));
        assertEquals("", UserSession.getInstance().getAccessToken());
        main.onNavigationItemSelected(Constants.MENU_POSITION_PROFILE);
        assertTrue(AppDriver.shown(main, R.id.signInButton).isShown());
    }

    @Test
    public void signInWithoutNetworkShowsNoInternetAlert() throws Exception {
        MainActivity main = (MainActivity) AppDriver.launch();
        main.onQuizTypeSelected(Question.TYPE.MOTOR);
        AppDriver.idle();
        // The network is removed only after the sign-in card is shown.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        AppDriver.shown(main, R.id.signInButton).performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.no_internet), shadowOf(alert).getMessage().toString());
        // While offline, no activity is started.
        assertNull(shadowOf((Application) app).getNextStartedActivity());
    }

    private static Fragment top(MainActivity main) {
        // The fragment in the container is the screen currently shown.
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
