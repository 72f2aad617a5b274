/*
 * Robolectric tests that drive MainActivity through AppDriver and check it through its views, the
 * fragment in R.id.container and Robolectric's shadows of the package manager, alarm and
 * notification services. Each test launches the activity, clicks views, lets queued work run with
 * AppDriver.idle, then reads the top fragment or system state. Some tests launch a second time to
 * see what a later launch keeps. recreate rebuilds the activity the way a rotation does. Small
 * helpers tap and idle, read row highlights and home cards, and search a view tree for text.
 */
package hu.drabezo.kreszteszt.main;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import hu.drabezo.kreszteszt.AppDriver;
import hu.drabezo.kreszteszt.R;
import hu.drabezo.kreszteszt.activities.MainActivity;
import hu.drabezo.kreszteszt.controller.SettingsSharedPreferences;
import hu.drabezo.kreszteszt.fragments.AwardsFragment;
import hu.drabezo.kreszteszt.fragments.HistoryFragment;
import hu.drabezo.kreszteszt.fragments.HomeFragment;
import hu.drabezo.kreszteszt.fragments.LeaderboardFragment;
import hu.drabezo.kreszteszt.fragments.PreTestFragment;
import hu.drabezo.kreszteszt.fragments.WebFragment;
import hu.drabezo.kreszteszt.fragments.dashboard.DashboardBikeFragment;
import hu.drabezo.kreszteszt.fragments.dashboard.DashboardMotorFragment;
import hu.drabezo.kreszteszt.model.registration.RegistrationResponse;
import hu.drabezo.kreszteszt.model.subscription.SubscriptionContainer;
import hu.drabezo.kreszteszt.network.RestClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * MainActivity's home, drawer, links and reminder, started as the app starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * The Robolectric application, used for strings, colours, package info and the shadow that
     * records started activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test so each starts from the same AppDriver.returningUser state; the tests
     * below expect sign-in cards, so that state must leave no one signed in.
     */
    @Before
    public void signedOutReturningUser() throws Exception {
        AppDriver.returningUser();
    }

    @Test
    public void homePagesFollowIndicatorBothWaysAndPageAndClosedBannerAreKept() throws Exception {
        MainActivity main = (MainActivity) AppDriver.launch();
        ViewPager pager = main.findViewById(R.id.quizTypeViewPager);

        // Indicator to pager: clicking the auto indicator moves the pager to page 2.
        main.findViewById(R.id.piAuto).performClick();
        assertEquals(2, pager.getCurrentItem());
        // Pager to indicator: moving to page 1 must light piMotor's active bar and clear piAuto's.
        pager.setCurrentItem(1);
        assertTrue(isActive(main.findViewById(R.id.piMotor)));
        assertFalse(isActive(main.findViewById(R.id.piAuto)));
        // The banner is closed here so the next launch can show that the choice is kept.
        main.findViewById(R.id.banner_exit).performClick();

        // A fresh launch; page 1 and a hidden banner show that both were stored, not defaulted.
        main = (MainActivity) AppDriver.launch();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.quizTypeViewPager)).getCurrentItem());
        assertTrue(isActive(main.findViewById(R.id.piMotor)));
        assertEquals(View.GONE, main.findViewById(R.id.banner).getVisibility());
    }

    @Test
    public void cardPictureOpensPreTestForBikeAndSignInCardForMotorWhenSignedOut() throws Exception {
        MainActivity main = (MainActivity) AppDriver.launch();
        HomeFragment home = (HomeFragment) top(main);

        // Signed out, the motor card keeps Home on top and only reveals Home's own sign-in card.
        card(home, DashboardMotorFragment.class).performClick();
        AppDriver.idle();
        assertTrue(top(main) instanceof HomeFragment);
        assertEquals(View.VISIBLE, home.getView().findViewById(R.id.signInDialogView).getVisibility());

        // The bike card needs no sign-in and goes straight to the pre-test screen.
        card(home, DashboardBikeFragment.class).performClick();
        AppDriver.idle();
        assertTrue(top(main) instanceof PreTestFragment);
    }

    @Test
    public void drawerRowsOpenTheirPagesAndHighlightTheirRow() throws Exception {
        MainActivity main = (MainActivity) AppDriver.launch();
        assertTrue(highlighted(main, R.id.menu_home));

        tap(main, R.id.menu_results);
        assertTrue(top(main) instanceof HistoryFragment);
        assertTrue(highlighted(main, R.id.menu_results));

        // The FAQ row opens a WebFragment whose URL argument is GYIK_URL; the privacy row must not
        // stay lit beside it.
        tap(main, R.id.menu_faq);
        assertEquals(WebFragment.GYIK_URL, top(main).getArguments().getString(WebFragment.URL_KEY));
        assertTrue(highlighted(main, R.id.menu_faq));
        assertFalse(highlighted(main, R.id.menu_privacy));

        tap(main, R.id.menu_home);
        assertTrue(top(main) instanceof HomeFragment);
        assertTrue(highlighted(main, R.id.menu_home));
        // The drawer footer shows the installed versionName prefixed with "v".
        assertEquals("v" + app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName,
                ((TextView) main.findViewById(R.id.footerVersion)).getText().toString());

        tap(main, R.id.menu_privacy);
        assertEquals(WebFragment.PRIVACY_URL, top(main).getArguments().getString(WebFragment.URL_KEY));
        assertTrue(highlighted(main, R.id.menu_privacy));

        // Looked up inside nav_view so the drawer's exit is the one clicked. The first click, made
        // on the privacy page, only returns to Home; the second, made on Home, finishes the
        // activity.
        View exit = main.findViewById(R.id.nav_view).findViewById(R.id.exit);
        exit.performClick();
        AppDriver.idle();
        assertTrue(top(main) instanceof HomeFragment);
        exit.performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void profileLeaderboardAndAwardsShowSignInCardWhenSignedOut() throws Exception {
        MainActivity main = (MainActivity) AppDriver.launch();
        // The activity's own card (HomeFragment holds another under the same id).
        ViewGroup frame = (ViewGroup) main.findViewById(R.id.progressBar).getParent();
        // Keeps the last direct child of the frame whose id is signInDialogView. If none matches,
        // card stays null and the loop below fails with a NullPointerException.
        View card = null;
        for (int i = 0; i < frame.getChildCount(); i++) {
            card = frame.getChildAt(i).getId() == R.id.signInDialogView ? frame.getChildAt(i) : card;
        }
        // The card is hidden before each tap, so VISIBLE afterwards proves that this row revealed
        // it; no row may replace Home while signed out.
        for (int row : new int[]{R.id.menu_profile, R.id.menu_leaderboard, R.id.menu_awards}) {
            card.setVisibility(View.INVISIBLE);
            tap(main, row);
            assertEquals(View.VISIBLE, card.getVisibility());
            assertTrue(top(main) instanceof HomeFragment);
        }
    }

    @Test
    public void rateAndOtherAppsOpenStoreOrAppOrTellThereIsNone() throws Exception {
        MainActivity main = (MainActivity) AppDriver.launch();

        // Nothing resolves the store intent yet, so rating shows an alert titled
        // no_store_on_phone.
        tap(main, R.id.menu_rate);
        assertEquals(app.getString(R.string.no_store_on_phone),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // Registering a ResolveInfo makes the market URI resolvable, so the same row now starts
        // it.
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackageName()));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(store, resolveInfo("store.app"));
        tap(main, R.id.menu_rate);
        assertEquals(store.getData(), shadowOf(app).getNextStartedActivity().getData());

        // A launcher intent for the ltp package is made resolvable, so its card launches that
        // package directly.
        String ltp = app.getString(R.string.package_ltp);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(ltp), resolveInfo(ltp));
        tap(main, R.id.cvLTP);
        assertEquals(ltp, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());

        // With nothing registered for it, the viktoria card opens that package's market page;
        // Robolectric records started activities without resolving them by default.
        tap(main, R.id.cvViktoria);
        assertEquals("market://details?id=" + app.getString(R.string.package_viktoria),
                shadowOf(app).getNextStartedActivity().getDataString());

        // From here an unresolvable intent throws ActivityNotFoundException, so the traffic card's
        // tap must end with the no_application text somewhere in the window.
        shadowOf(app).checkActivities(true);
        tap(main, R.id.cvTraffic);
        assertTrue(shows(main.getWindow().getDecorView(), app.getString(R.string.no_application)));
    }

    @Test
    public void reminderIsScheduledOncePostedWhenDueAndItsTapOpensTheStore() throws Exception {
        // Cleared so the null check below reflects only what the launch did.
        SubscriptionContainer.getInstance().setPurchaseItems(null);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) AppDriver.launch().getSystemService(Context.ALARM_SERVICE));
        // The first launch schedules exactly one alarm.
        assertEquals(1, alarms.getScheduledAlarms().size());
        // Billing finds no store here, so no offers were loaded.
        assertNull(SubscriptionContainer.getInstance().getPurchaseItems());
        SubscriptionContainer.getInstance().setPurchaseItems(new ArrayList<>());

        // getNextScheduledAlarm takes the alarm off the shadow's list, so a null peek after a
        // second launch shows that launch scheduled nothing more.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNull(shadowOf((AlarmManager) AppDriver.launch().getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());

        // Firing the alarm's PendingIntent delivers its broadcast; after idle the reminder is
        // posted.
        alarm.operation.send();
        AppDriver.idle();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.push_title), posted.extras.getString(Notification.EXTRA_TITLE));
        // Android 8+ shows only a notification whose channel exists; no other app may alter the tap.
        assertNotNull(notifications.getNotificationChannel(posted.getChannelId()));
        assertTrue(posted.contentIntent.isImmutable());
        // Tapping the notification opens this app's own market page.
        posted.contentIntent.send();
        assertEquals("market://details?id=" + app.getPackageName(),
                shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void storedTokenWithoutDisplayNameLogsOutAtStart() throws Exception {
        AppDriver.backend();
        // The token is three dot-separated parts: a fixed header, the account JSON encoded as
        // URL-safe Base64 without padding or line breaks, and an empty last part.
        String account = "{\"sub\":\"200000000000000000002\",\"email\":\"nev@example.com\",\"name\":\"Nev Nelkul\"}";
        RegistrationResponse session = RestClient.getInstance().registration("eyJhbGciOiJub25lIn0." + Base64.encodeToString(
                account.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP) + ".",
                "", "device");
        // Stored the way an earlier sign-in would leave it, before the activity starts.
        SettingsSharedPreferences.saveAccessToken(app, session.getAccessToken());
        SettingsSharedPreferences.saveExpIn(app, session.getExpIn());

        MainActivity main = (MainActivity) AppDriver.launch();
        assertTrue(top(main) instanceof HomeFragment);
        // Launch clears the stored token to an empty string while Home stays on top.
        assertEquals("", SettingsSharedPreferences.getAccessToken(app));
    }

    @Test
    public void rotationOnBoardsOrAwardsComesBackHomeWhereTheCardsStillWork() throws Exception {
        MainActivity main = (MainActivity) AppDriver.launch();
        // The first leaderboard tap happens signed out; after signIn the second tap opens the
        // board.
        tap(main, R.id.menu_leaderboard);
        AppDriver.signIn(main);
        tap(main, R.id.menu_leaderboard);
        assertTrue(top(main) instanceof LeaderboardFragment);
        // After each recreate, main must point at the rebuilt activity; the old instance is dead.
        main = recreate(main);
        tap(main, R.id.menu_awards);
        assertTrue(top(main) instanceof AwardsFragment);
        // Recreating on the awards page lands back on Home.
        main = recreate(main);
        assertTrue(top(main) instanceof HomeFragment);
        // The rebuilt Home's bike card must still open the pre-test screen.
        card((HomeFragment) top(main), DashboardBikeFragment.class).performClick();
        AppDriver.idle();
        assertTrue(top(main) instanceof PreTestFragment);
    }

    /** Rebuilds the activity and its fragments as a screen rotation does, and returns the new one. */
    private static MainActivity recreate(MainActivity main) throws InterruptedException {
        // The controller that built this activity is read from the shadow's private field;
        // recreate builds a new instance, and get returns it.
        ActivityController<MainActivity> controller = ReflectionHelpers.getField(shadowOf(main), "controller");
        controller.recreate();
        AppDriver.idle();
        return controller.get();
    }

    private static Fragment top(MainActivity main) {
        // The fragment currently in R.id.container, or null when it holds none.
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static void tap(MainActivity main, int id) throws InterruptedException {
        // Idling after the click lets fragment transactions and posted work finish before the
        // caller asserts.
        main.findViewById(id).performClick();
        AppDriver.idle();
    }

    private static boolean isActive(View pagerItem) {
        // An indicator item counts as active when its active_bar child is VISIBLE.
        return pagerItem.findViewById(R.id.active_bar).getVisibility() == View.VISIBLE;
    }

    private boolean highlighted(MainActivity main, int row) {
        // Lit only when the background is a ColorDrawable of menu_item_pressed_color; any other
        // drawable, or none, counts as unlit.
        return main.findViewById(row).getBackground() instanceof ColorDrawable
                && ((ColorDrawable) main.findViewById(row).getBackground()).getColor() == app.getColor(R.color.menu_item_pressed_color);
    }

    private static View card(HomeFragment home, Class<?> page) {
        // Returns the imageContainer of the first child fragment of the given class, or throws an
        // AssertionError naming the class when Home holds none.
        for (Fragment fragment : home.getChildFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                return fragment.getView().findViewById(R.id.imageContainer);
            }
        }
        throw new AssertionError(page);
    }

    private static ResolveInfo resolveInfo(String packageName) {
        // Just enough for the shadow package manager to resolve an intent; for "store.app" the
        // activity name becomes "store.app.Main".
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        return info;
    }

    private static boolean shows(View view, String text) {
        // Depth-first search that needs an exact match of the whole text; non-TextView leaves and
        // empty groups give false.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
